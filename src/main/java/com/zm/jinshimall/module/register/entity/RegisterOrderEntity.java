package com.zm.jinshimall.module.register.entity;

/**
 * 挂单
 */

public class RegisterOrderEntity {
    // 最低价
    public double lowPrice;
    // 最高价
    public double highPrice;
    // 商品ID
    public int productId;
    // 挂单ID
    public int restingOrderId;
}
