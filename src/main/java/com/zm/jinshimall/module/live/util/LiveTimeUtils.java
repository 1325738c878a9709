/*
 * Static helpers that convert between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text, compare
 * instants, and turn that text into shorter display forms. Each method builds its own
 * SimpleDateFormat, so no formatter instance is shared between calls or threads. All parsing and
 * formatting use the default time zone and locale. Failures are swallowed and replaced by a
 * fallback: -1 from parseTimestamp, false from hasPassed, and the input text unchanged from the
 * display formatters.
 */
package com.zm.jinshimall.module.live.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveTimeUtils {
    public static String currentTime() {
        // Formats the system clock in local time in the same pattern that the parse methods
        // accept.
        return formatTimestamp(System.currentTimeMillis());
    }

    public static String formatTimestamp(long timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(new Date(timestamp));
        } catch (Exception ignored) {
        }
        // Reached only if formatting throws; the raw millisecond count is returned as decimal text
        // instead.
        return timestamp + "";
    }

    public static boolean isOverFiveMinutes(long lastSucceedTime, long currentTime) {
        // The comparison is strict: a gap of exactly 300000 ms gives false, 300001 gives true, and
        // a negative gap (currentTime earlier) gives false.
        return (currentTime - lastSucceedTime) > (5 * 60 * 1000);
    }

    public static long parseTimestamp(String timestamp) {
        // -1 is returned for null, empty or unparseable text, because the catch leaves this
        // initial value in place.
        long result = -1L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // parse(String) needs only a leading match, so trailing characters after the seconds
            // field are ignored and still yield a time.
            Date date = sdf.parse(timestamp);
            result = date.getTime();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * True once the time in the text has passed. Unparseable or null input gives false.
     */
    public static boolean hasPassed(String dateStr) {
        boolean result = false;
        try {
            long times = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr).getTime();
            long now = System.currentTimeMillis();
            // Strict comparison: a time equal to the current millisecond counts as not passed yet.
            if (now > times) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String formatHourMinute(String dateStr) {
        String result = dateStr;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);
            // Keeps only hour and minute of the parsed time; if parsing fails the input text is
            // returned unchanged, and only ParseException is caught, so other runtime exceptions
            // reach the caller.
            result = (new SimpleDateFormat("HH:mm")).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatMonthDay(String dateStr) {
        String result = dateStr;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);
            // Same fallback as formatHourMinute, but the output keeps month, day, hour and minute.
            result = (new SimpleDateFormat("MM-dd HH:mm")).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatRelativeTime(String dateStr) {
        String result = dateStr;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);
            Date currentTime = new Date(System.currentTimeMillis());

            // The deprecated Date getters read fields in the default time zone; getMonth is
            // zero-based, hence the +1 on month and cur_month.
            int year = date.getYear();
            int month = date.getMonth() + 1;
            int day = date.getDate();
            int hour = date.getHours();
            int minute = date.getMinutes();

            int cur_year = currentTime.getYear();
            int cur_month = currentTime.getMonth() + 1;
            int cur_day = currentTime.getDate();

            // Any later current year wins first and gives a zero-padded "MM-dd", so month and day
            // are compared only when the years don't show the time as older.
            if (cur_year > year) {
                return padTwoDigits(month) + "-" + padTwoDigits(day);
            }
            if (cur_month > month) {
                // Here month and day are not padded, so month 3 and day 5 give "3-5", unlike the
                // "03-05" of the other branches.
                return month + "-" + day;
            }

            // Within one month the day gap picks the label: on day 10, a time on day 9 gives "昨天",
            // day 8 gives "前天", and day 7 or earlier gives padded "MM-dd".
            if (cur_day > day) {
                if (cur_day - day > 2) {
                    return padTwoDigits(month) + "-" + padTwoDigits(day);
                }
                if (cur_day - day == 2) {
                    result = "前天";
                } else if (cur_day - day == 1) {
                    result = "昨天";
                } else {
                    result = padTwoDigits(hour) + ":" + padTwoDigits(minute);
                }
            } else {
                // Same day, or a day number not behind today's, shows just the zero-padded
                // "HH:mm".
                result = padTwoDigits(hour) + ":" + padTwoDigits(minute);
            }
        } catch (Exception e) {
            // Any failure, including null input, returns the input concatenated with "", so null
            // comes back as the text "null".
            result = dateStr + "";
        }
        return result;
    }

    private static String padTwoDigits(int num) {
        // Pads values below 10 with a leading zero: 7 becomes "07", while 12 stays "12".
        return num < 10 ? "0" + num + "" : num + "";
    }

}
