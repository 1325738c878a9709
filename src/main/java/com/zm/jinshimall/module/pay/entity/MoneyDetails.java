package com.zm.jinshimall.module.pay.entity;

public class MoneyDetails {
    public String time;//详情交易时间
    public String desc;//详情描述
    /**
     * A double, so amounts such as 0.1 are not stored exactly.
     */
    public double money;//消费金额
    public String backCode;//返回码
}
