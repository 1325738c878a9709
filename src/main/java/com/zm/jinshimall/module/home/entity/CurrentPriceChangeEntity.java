/*
 * Event object carrying one flag string, set in the constructor and read through getFlag;
 * REFRESH_CURRENT_PRICE is its defined value.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * @background 当前价格改变的事件
 */

public class CurrentPriceChangeEntity {

    public static final String REFRESH_CURRENT_PRICE ="1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public CurrentPriceChangeEntity(String flag) {
        this.flag = flag;
    }
}
