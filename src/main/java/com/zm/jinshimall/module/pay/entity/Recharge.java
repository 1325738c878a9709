package com.zm.jinshimall.module.pay.entity;

public class Recharge {
    /**
     * money is a whole-number int, while sendMoney is a double and may carry fractions.
     */
    public int money;//充值面值
    public String show;//充值额度显示
    public String remark;//充值描述
    public double sendMoney;//赠送额度
}
