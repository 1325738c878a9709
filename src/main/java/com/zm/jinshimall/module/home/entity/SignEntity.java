/*
 * Plain holder for one calendar cell: the day label and its dayType, read and written through
 * getters and setters with no checks.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * One cell of the month calendar (SignCalendar). dayType: 0 today, 1 this month,
 * 2 previous-month filler, 3 next-month filler.
 */
public class SignEntity {

    private String day;
    private int dayType;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }
}
