/*
 * Holds one product's name, id and price string, with its change amount and change rate as
 * doubles.
 */
package com.zm.jinshimall.module.home.entity;

public class PriceChangeEntity {
    /**
     * changePrice : 3
     * changeRate : 5
     * name : 上海黄金
     * productId : 1
     * productPricel : 750
     */

    public double changePrice;
    public double changeRate;
    public String name;
    public int productId;
    public String productPricel;
}
