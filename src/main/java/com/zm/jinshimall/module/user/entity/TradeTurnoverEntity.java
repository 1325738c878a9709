/*
 * String fields of one trade record; it is Serializable, so Java object serialization can write it
 * whole.
 */
package com.zm.jinshimall.module.user.entity;

import java.io.Serializable;

public class TradeTurnoverEntity implements Serializable {

    public String date;
    public String turnoverNub;
    public String proDesc;
    public String price;
    public String priceType;
}
