/*
 * Holds a product's close, high, last, low and open prices as strings, keyed by an integer
 * productId.
 */
package com.zm.jinshimall.module.home.entity;

public class OpenPriceEntity {
    /**
     * close : 1272.9
     * high : 1266.1
     * last : 1263.8
     * low : 1264.1
     * open : 1264
     * productId : 1
     */

    public String close;
    public String high;
    public String last;
    public String low;
    public String open;
    public int productId;
}
