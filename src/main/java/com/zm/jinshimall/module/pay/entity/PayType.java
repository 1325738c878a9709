/*
 * Holds a payment channel's name and its integer state value.
 */
package com.zm.jinshimall.module.pay.entity;

public class PayType {
    public String channelName;//支付方式
    public int state;//状态
}
