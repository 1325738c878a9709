/*
 * Pairs a goods id with its money value; ProductCatalog fills these from the goods list.
 */
package com.zm.jinshimall.module.trade.entity;

public class GoodInfo {
    public int goodsId;
    public double goodsMoney;
}
