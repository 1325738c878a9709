/*
 * Converts between date strings, epoch milliseconds and display labels, and reads numbers and
 * strings from a JSONObject with zero or empty defaults. Each method builds its own
 * SimpleDateFormat, and most of them swallow parse errors and return the input or a fallback.
 * formatRelative passes through toDisplayTime first, and round2 delegates to StringUtils.round.
 */
package com.zm.jinshimall.auxiliary.util;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 时间日期工具
 */
public class DateUtils {

    /**
     * 将"20130606"的日期格式转成毫秒数，以便于和系统时间切换
     * */
    public static long parseDayMillis(String date){
        // If parsing fails the calendar keeps the current time, so the result is "now". Otherwise
        // it is local midnight of the given day.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        try {
            cal.setTime(dayFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getTimeInMillis();
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp
     * @return
     */
    public static String formatDateTime(String timestamp) {
        return formatDate(timestamp, "yyyy-MM-dd   HH:mm:ss");
    }

    public static String formatShortDate(String timestamp) {
        return formatDate(timestamp, "yy/MM/dd");
    }

    /**
     * timestamp must be epoch milliseconds as text. A non-numeric value or a bad pattern returns
     * the original string unchanged.
     */
    public static String formatDate(String timestamp, String pattern) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            long val = Long.valueOf(timestamp);
            timestamp = dateFormat.format(new Date(val));
        } catch (Exception e) {}
        return timestamp;
    }

    /**
     * 截断保留小数点后2位
     */
    public static double round2(double value) {
        // ROUND_DOWN truncates toward zero, e.g. 3.14159 → 3.14 and -3.14159 → -3.14.
        return StringUtils.round(value, 2, BigDecimal.ROUND_DOWN);
    }

    /**
     * 检查过期时间是否超过6天
     *
     */
    public static boolean isExpired(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long expTime = 0;
        boolean isExp = false;
        try {
            expTime = format.parse(time).getTime();
            // 518400000 ms is 6 × 24 × 3600 × 1000, which is six days. An age of exactly six days
            // counts as expired, and unparseable input gives false.
            isExp = System.currentTimeMillis() - expTime >= 518400000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExp;
    }

    public static String[] getWeekLabels() {
        return getWeekLabels(System.currentTimeMillis());
    }

    public static String[] getWeekLabels(long timestamp) {
        String[] weeks = new String[5];
        String[] days = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // Today lands in the middle slot: i=0 is today at index 2, i=1 and i=2 go back one and two
        // days to indexes 1 and 0, and i=3 and i=4 go forward to indexes 3 and 4. The array
        // therefore runs in date order from two days ago to two days ahead.
        int[] orders = new int[]{2, 1, 0, 3, 4};
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd E");
        Date date = new Date();
        int k = 0;
        String[] parts;
        for (int i = 0; i < weeks.length; i++) {
            k = orders[i];
            if (i <= 2) {
                date.setTime(timestamp - i * 24 * 60 * 60 * 1000);
            } else {
                date.setTime(timestamp + (i - 2) * 24 * 60 * 60 * 1000);
            }
            // Splitting "MM.dd E" on the space puts the weekday first and the date on a second
            // line, e.g. "Wed\n06.05" under an English locale.
            parts = dateFormat.format(date).split(" ");
            weeks[k] = parts[1] + "\n" + parts[0];
        }
        return weeks;
    }

    /**
     * Reformats compact text such as "20130606083000" to "2013-06-06 08:30:00". On a parse failure
     * the input comes back unchanged.
     */
    public static String toDisplayTime(String readTime) {
        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String displayTime = readTime;
        try {
            displayTime = newFormat.format(oldFormat.parse(readTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return displayTime;
    }

    /**
     * Like formatDateTime, but the pattern has two spaces instead of three and failures are
     * printed.
     */
    public static String formatTimestamp(String timestamp) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            timestamp = dateFormat.format(new Date(Long.valueOf(timestamp)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * 简化时间显示
     */
    public static String formatRelative(String readTime) {
        // Input is compact "yyyyMMddHHmmss" text. A message from an earlier year gives padded
        // "MM-dd". An earlier month of the same year gives unpadded "M-d". In the same month,
        // three or more days back gives "MM-dd", two days gives 前天, one day gives 昨天, and the same
        // day or later gives "HH:mm". For example, a message from the 4th read on the 6th shows
        // 前天.
        String displayTime = toDisplayTime(readTime);
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date messageTime = formatter.parse(displayTime);
            Date now = new Date(System.currentTimeMillis());

            int y1 = messageTime.getYear(), m1 = messageTime.getMonth() + 1, d1 = messageTime.getDate(), h1 = messageTime.getHours(), n1 = messageTime.getMinutes();
            int y2 = now.getYear(), m2 = now.getMonth() + 1, d2 = now.getDate();
            if (y2 > y1) {
                displayTime = padNumber(m1) + "-" + padNumber(d1);
            } else {
                if (m2 > m1) {
                    displayTime = m1 + "-" + d1;
                } else {
                    if (d2 > d1) {
                        if (d2 - d1 > 2) {
                            displayTime = padNumber(m1) + "-" + padNumber(d1);
                        } else if (d2 - d1 == 2) {
                            displayTime = "前天";
                        } else if (d2 - d1 == 1) {
                            displayTime = "昨天";
                        } else {
                            displayTime = padNumber(h1) + ":" + padNumber(n1);
                        }
                    } else {
                        displayTime = padNumber(h1) + ":" + padNumber(n1);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the result stays what toDisplayTime returned, which is the raw input when
            // it could not be parsed.
            displayTime = "" + displayTime;
        }
        return displayTime;
    }

    /**
     * Turns "month.day" into a full timestamp in the current year, padding only the day and fixing
     * the time to 06:10:10. For example, "6.5" → "<year>-6-05 06:10:10". Input without a dot
     * returns "".
     */
    public static String toFullDateTime(String readTime) {
        String dateTime = "";
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            String[] parts = readTime.split("\\.");
            dateTime = year + "-" + parts[0] + "-" + padString(parts[1]) + " 06:10:10";
        } catch (Exception e) {}
        return dateTime;
    }

    private static String padString(String number) {
        return "" + (number.length() == 1 ? "0" + number : number);
    }

    private static String padNumber(int num) {
        return "" + (num < 10 ? "0" + num : num);
    }

    /**
     * A missing key, a JSON null or a non-numeric value all give 0, because getDouble throws and
     * the exception is swallowed.
     */
    public static double optDouble(JSONObject json, String name) {
        double val = 0;
        try {
            val = json.isNull(name) ? 0 : ("" + json.getDouble(name)).equals("null") ? 0 : json.getDouble(name);
        } catch (Exception e) {}
        return val;
    }
    public static int optInt(JSONObject json, String name) {
        int val = 0;
        try {
            val = json.isNull(name) ? 0 : ("" + json.getInt(name)).equals("null") ? 0 : json.getInt(name);
        } catch (Exception e) {}
        return val;
    }

    /**
     * A missing key or a JSON null gives "". Other values come back as their string form.
     */
    public static String optString(JSONObject json, String name) {
        String val = "";
        try {
            val = json.isNull(name) ? "" : json.getString(name) + "";
        } catch (Exception e) {}
        return val;
    }
}
