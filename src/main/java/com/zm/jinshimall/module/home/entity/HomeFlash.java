/*
 * Plain holder for one flash-news row: raw time, display time and text, all public strings.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * Row data for HomeFlashAdapter (flash news).
 */
public class HomeFlash {

    /**
     * time : raw newsTime, sent back as timeStr for the next page
     * timeStandard : formatted newsTime shown in the row
     * content : news text
     */
    public String time;
    public String timeStandard;
    public String content;
}
