/*
 * Flag event for a home click; ON_MINUTE_CLICK is the only flag constant, set once through the
 * constructor.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * @background 首页点击事件的类型
 */

public class HomeMinuteClickEntity {


    public static final String ON_MINUTE_CLICK ="1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public HomeMinuteClickEntity(String flag) {
        this.flag = flag;
    }
}
