package com.zm.jinshimall.module.home.entity;

public class Popup {

    /**
     * photoUrl : www.baidu.com
     * url : www.baidu.com
     * userGroup : 1
     */

    public String photoUrl;
    public String url;
    /**
     * userGroup is an int code, 1 in the sample.
     */
    public int userGroup;
}
