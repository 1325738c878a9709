/*
 * Data for one calendar row: strings for time, title, image path and the front, publish, forecast
 * and influence values, plus an integer starValue. CalendarAdapter reads timeStandard as a field
 * and reads every other value it shows through the getters. Each setter just overwrites its
 * matching field.
 */
package com.zm.jinshimall.module.home.entity;

public class HomeCalendar {

    /**
     * time : 周二 03:28
     * title : 日本4月所罗门指数
     * photoUrl : http://img.download.csdn.net/upload/201701/22/1485059184_618563.jpg
     * starValue : 3
     * front : 36.6
     * publish : 22
     * forecast : 30
     * influence : 36.6
     */

    public String timeStandard;
    /**
     * Has a getter and setter, unlike timeStandard, which is reached only as a public field. The
     * adapter shows timeStandard, not this field.
     */
    public String time;
    public String title;
    /**
     * Stored without a scheme; CalendarAdapter prepends "http:" before loading it.
     */
    public String photoUrl;
    public int starValue;
    public String front;
    public String publish;
    public String forecast;
    public String influence;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getStarValue() {
        return starValue;
    }

    public void setStarValue(int starValue) {
        this.starValue = starValue;
    }

    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getForecast() {
        return forecast;
    }

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    public String getInfluence() {
        return influence;
    }

    public void setInfluence(String influence) {
        this.influence = influence;
    }
}
