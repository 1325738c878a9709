package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;

/**
 * Serializable, so it can be passed between screens as an extra.
 */
public class GoodsListEntity implements Serializable {

    /**
     * productId : 1
     * productPic : http://img.download.csdn.net/upload/201701/22/1485059184_618563.jpg
     * type : 黄金
     * detailPic : http://img.download.csdn.net/upload/201701/22/1485059184_618563.jpg
     * name : 纽约黄金
     * quoteName : XAUUSD
     * price : 0
     * lastPrice : 10
     * worthPrice : 50
     * closePrice : 0
     * area : 1
     * fee : 0.5
     * endTime : 1234567
     * repertoryStatus : 0
     */

    public int productId;
    public String productPic;
    public String type;
    public String detailPic;
    public String name;
    public String quoteName;
    /**
     * price and worthPrice are doubles, but lastPrice and closePrice are Strings, so those two
     * need parsing before any arithmetic.
     */
    public double price;
    public String lastPrice;
    public double worthPrice;
    public String closePrice;
    public String area;
    public double fee;
    /**
     * endTime is a long; the sample value 1234567 is shown as a number.
     */
    public long endTime;
    public String repertoryStatus;
}
