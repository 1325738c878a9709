/*
 * Plain data holder for one integral-mall item, with public fields and no logic.
 */
package com.zm.jinshimall.module.user.entity;

public class IntegralMall {

    public int id;
    public int gold;
    public String name;
    public double price;
    public String activityCode;
    public int people;
    public int buyNum;
    public double ticket;
}
