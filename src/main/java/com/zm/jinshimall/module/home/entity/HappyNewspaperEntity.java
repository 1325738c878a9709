/*
 * Plain record of one trade for display: product name, user name, mobile number, buyMoney,
 * plAmount, an integer buyDirection, and buy and sell prices.
 */
package com.zm.jinshimall.module.home.entity;

public class HappyNewspaperEntity {
    /**
     * buyDirection : 1
     * buyMoney : 1000
     * buyPrice : 2000
     * name : 上海黄金
     * plAmount : 100
     * sellPrice : 2000
     */
    public String name;
    public String userName;
    public String mobileNum;
    public double buyMoney;
    public double plAmount;
    public int buyDirection;
    public double buyPrice;
    public double sellPrice;
}
