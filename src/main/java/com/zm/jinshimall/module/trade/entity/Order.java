/*
 * Serializable record of one order: ids, product data, open and close times, prices, delivery
 * address and tracking, stop limits and fee. Every field is public and unchecked. ordertype,
 * status and buydirection are integer codes, read as their trailing comments list them.
 */
package com.zm.jinshimall.module.trade.entity;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, adding, removing or retyping fields changes the default one,
 * so older serialized copies stop reading.
 */
public class Order implements Serializable {

    public int ordertype;//订单类型		1买2用券买3兑换提货4配件余额抵扣5红利订单6配件订单7积分兑换提货',
    public int orderid;//订单编号,
    public String ordernum;//订单号,
    public String wid;//用户ID,
    public String name;//商品名称,
    public String productpic;//商品图片,
    public long deliveryId;
    public int productid;
    public String addtime;//开仓时间,
    public double plamount;//计件,
    public String selltime;//平仓时间,
    public double sellprice;//卖仓单价,
    public double goodsPrice; //商品单价，
    public double productPrice;
    public double goodSellPrice;
    public double deliverymoney;
    public double deliveryquote;
    public double buyprice; //买入单价，
    public double buymoney;  //价格,
    public double ordeactualAmount; //单个单价，
    public double last;
    public int status;//状态0上架1下架
    public int buydirection;//买涨买跌	1空，2多
    public String receivingaddress;
    public String region;
    public String area;
    public String receivingname;
    public String receivingmobile;
    public String trackingNo;//快递编号

    public int count;//件数
    public double toplimit;
    public double bottomlimit;
    public double fee;
    public boolean is58;

    public double subPrice;

}
