package com.zm.jinshimall.module.pay.entity;

import java.io.Serializable;

/**
 * Serializable, so any added field must also be a serializable type.
 */
public class Bank implements Serializable {
    public String name;//银行名字
    public int iconId;//银行图标
    public int id;//银行编号
    public String mobileNub;//银行联系电话
    public String certNo;//身份证号码
    public String cardNo;//银行卡号
    public String cardName;//银行预留姓名
}
