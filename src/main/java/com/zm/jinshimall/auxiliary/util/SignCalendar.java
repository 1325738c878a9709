/*
 * Builds the day cells of a month grid, holding the shown year and a zero-based month that
 * prevMonth and nextMonth step, carrying into the year when they wrap. The calendar field is
 * captured at construction and stands for now: it sets the starting month, the month resetToToday
 * returns to, and the month and year that today must fall in. buildDays pads the month with the
 * previous month's closing days in front and the next month's opening days behind, taking the
 * counts from the weekday names of the first and last days.
 */
package com.zm.jinshimall.auxiliary.util;

import com.zm.jinshimall.module.home.entity.SignEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignCalendar {
    private int year;
    private int month;

    private Calendar calendar = Calendar.getInstance();

    public SignCalendar(){
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
    }

    public int getYear(){
        return this.year;
    }

    public int getMonth(){
        return this.month;
    }


    //获取日历中需要展示的总天数
    public int getCellCount(){
        //含有日期的天数
        int daysCount = this.getDaysInMonth();
        //昨月过来的天数
        String firstWeek = this.getWeekdayName(1);
        String lastWeek = this.getWeekdayName(daysCount);

        int leadingDays = this.parseStartIndex(firstWeek);//第一天之前
        int trailingDays = this.parseEndIndex(lastWeek);
        // For each weekday the start count and end count sum to 6, so the first and last rows fill
        // out to seven cells; for example, 31 days with 3 leading and 1 trailing give 35 cells,
        // five full weeks.
        return daysCount + leadingDays + trailingDays;
    }

    //当月天数
    public int getDaysInMonth(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes the day without carrying into the month, so rolling day 1 back by one wraps
        // to the month's last day, for example 29 for February in a leap year.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取对应日期所在的星期
     */
    public String getWeekdayName(int day){
        // The month is shifted to one-based and the fields are not zero-padded, so zero-based
        // month 2 and day 5 give year-3-5; the parser still accepts this because its numeric
        // fields take fewer digits.
        String dateString = this.year + "-" + (this.month + 1) + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String weekdayName = "";
        try {
            Date weekdayDate = sdf.parse(dateString);
            // "E" formats in Chinese, whose weekday names the lookups below match.
            SimpleDateFormat weekday = new SimpleDateFormat("E", Locale.CHINA);
            weekdayName = weekday.format(weekdayDate);
        } catch (ParseException e) {
            // On a parse failure the name stays empty, and both parse methods map an empty name to
            // 0.
            e.printStackTrace();
        }
        return weekdayName;
    }

    /**
     * 开头含有的天数
     */
    public int parseStartIndex(String weekday){
        int leadingDays = 0;
        if(weekday.indexOf("\u4e00")!=-1){
            leadingDays = 1;
        }else if(weekday.indexOf("\u4e8c")!=-1){
            leadingDays = 2;
        }else if(weekday.indexOf("\u4e09")!=-1){
            leadingDays = 3;
        }else if(weekday.indexOf("\u56db")!=-1){
            leadingDays = 4;
        }else if(weekday.indexOf("\u4e94")!=-1){
            leadingDays = 5;
        }else if(weekday.indexOf("\u516d")!=-1){
            leadingDays = 6;
        }else if(weekday.indexOf("\u65e5")!=-1){
            leadingDays = 0;
        }
        return leadingDays;
    }

    /**
     * 结尾含有的天数
     */
    public int parseEndIndex(String weekday){
        // Each branch gives 6 minus the value parseStartIndex gives for the same character.
        int trailingDays = 0;
        if(weekday.indexOf("\u4e00")!=-1){
            trailingDays = 5;
        }else if(weekday.indexOf("\u4e8c")!=-1){
            trailingDays = 4;
        }else if(weekday.indexOf("\u4e09")!=-1){
            trailingDays = 3;
        }else if(weekday.indexOf("\u56db")!=-1){
            trailingDays = 2;
        }else if(weekday.indexOf("\u4e94")!=-1){
            trailingDays = 1;
        }else if(weekday.indexOf("\u516d")!=-1){
            trailingDays = 0;
        }else if(weekday.indexOf("\u65e5")!=-1){
            trailingDays = 6;
        }
        return trailingDays;
    }

    /**
     * 上月总天数
     */
    public int getPrevMonthDays(){
        Calendar cal = Calendar.getInstance();
        // Day 1 is set so the resolved date cannot spill past a short target month; a month of -1
        // for January resolves leniently to December of the year before.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, this.year);
        cal.set(Calendar.MONTH, this.month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当前哪天
     */
    public int getToday(){
        Calendar calendar = Calendar.getInstance();
        // Reads a fresh Calendar, not the one captured at construction.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 填充日历数字
     */
    public List<SignEntity> buildDays(){
        List<SignEntity> days = new ArrayList<>();
        int lastMonthDays = this.getPrevMonthDays();//上月天数
        int totalDays = this.getDaysInMonth();//当月天数

        String firstWeek = this.getWeekdayName(1);//月的第一天
        String lastWeek = this.getWeekdayName(totalDays);
        int leadingDays = this.parseStartIndex(firstWeek);
        int today = this.getToday();

        // Cell i is one-based; with leadingDays 3 and 30 days, cells 4 to 33 hold days 1 to 30 and
        // cell 34 starts the next month at 1.
        for(int i = 1; i <= this.getCellCount(); i++){
            SignEntity item = new SignEntity();
            // Type 2 marks previous-month filler. With 31 prior days and leadingDays 3 these are 29,
            // 30, 31.
            if(i <= leadingDays){//第一个
                item.setDay((lastMonthDays-leadingDays+i) + "");
                item.setDayType(2);
            }else if(i <= leadingDays + totalDays){
                // Type 0 marks today, matched by year and month against those captured at
                // construction. Type 3 below marks next-month filler numbered from 1.
                if((i == leadingDays + today) && this.month == this.calendar.get(Calendar.MONTH) && this.year == this.calendar.get(Calendar.YEAR)){
                    item.setDayType(0);
                }else{
                    item.setDayType(1);
                }
                item.setDay((i-leadingDays) + "");
            }else{
                item.setDay((i-(leadingDays+totalDays)) + "");
                item.setDayType(3);
            }
            days.add(item);
        }
        return days;
    }


    public List<SignEntity> prevMonth(){
        // month stays within 0 to 11: stepping back from 0 moves to 11 of the previous year, and
        // nextMonth mirrors this.
        this.month--;
        if(this.month < 0){
            this.year--;
            this.month = 11;
        }
        return this.buildDays();
    }

    public List<SignEntity> nextMonth(){
        this.month++;
        if(this.month > 11){
            this.year++;
            this.month = 0;
        }
        return this.buildDays();
    }


    public void resetToToday(){
        // Only the fields are reset; the caller must call buildDays to get the cells.
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH);
    }
}
