/*
 * Plain holder for a product's id, name and area; Coupon refers to it.
 */
package com.zm.jinshimall.module.user.entity;

public class Product {
    public int productId;
    public String name;
    public String area;
}
