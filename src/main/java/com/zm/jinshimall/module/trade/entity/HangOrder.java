/*
 * Plain mutable holder for one pending order's direction, name, quantity, price and limit fields,
 * with no behaviour of its own.
 */
package com.zm.jinshimall.module.trade.entity;

/**
 * 挂单的对象
 * */
public class HangOrder {
    public int id;
    public int buyDirection;
    public String name;
    public int isJuan;
    public int number;
    public double price;       //购买价格
    public double topPrice;   //止盈、止损
    public int topLimit;
    public int bottomLimit;
    public String newPrice = "";
}
