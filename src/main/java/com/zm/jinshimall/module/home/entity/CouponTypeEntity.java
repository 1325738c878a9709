/*
 * Plain holder of a coupon's state, price and integer couponType.
 */
package com.zm.jinshimall.module.home.entity;

public class CouponTypeEntity {

    public int state;
    public double price;
    public int couponType;
}
