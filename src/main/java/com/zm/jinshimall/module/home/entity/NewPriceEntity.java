/*
 * Serializable price tick for one product: price, high and low as strings, isOpen, an integer
 * UpDown code and a long time value.
 */
package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;

public class NewPriceEntity implements Serializable {
    /**
     * UpDown : 1
     * high : 154.10
     * isOpen : 10
     * low : 152.20
     * productId : 1
     * productPrice : 153.10
     * time : 1234567
     */
    public int productId;
    public String productPrice;
    public String high;
    public String low;
    public String isOpen;
    public int UpDown;
    public long time;
}
