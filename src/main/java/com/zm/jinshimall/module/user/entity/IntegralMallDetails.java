/*
 * Plain holder for one detail entry: a gold amount, a description and a time.
 */
package com.zm.jinshimall.module.user.entity;

public class IntegralMallDetails {

    public int gold;
    public String desc;
    public String time;
}
