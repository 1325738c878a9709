package com.zm.jinshimall.module.user.entity;

import android.support.annotation.NonNull;

public class Coupon implements Comparable<Coupon> {
    public String couponId;
    public int couponType;
    public String couponName;
    public String effectiveTime;
    public String expireTime;
    public String value;
    public int faceValue;
    public String status;
    public boolean isUsable;
    public Product product;


    /**
     * When statuses match, the coupon with the later expireTime sorts first, and equal times tie. A
     * GIVED coupon sorts before one of another status. another.status must be non-null.
     */
    @Override
    public int compareTo(@NonNull Coupon another) {
        int state = 0;
        if (another.status.equals(this.status)) {
            if ((getLongValue(another.expireTime) - getLongValue(expireTime)) > 0L)
                state = 1;
            else if (getLongValue(another.expireTime) != getLongValue(expireTime))
                state = -1;
        } else if (another.status.equals("GIVED")) {
            state = 1;
        } else if ("GIVED".equals(status)) {
            state = -1;
        } else {
            state = 0;
        }
        return state;
    }

    /**
     * A null date counts as 0. Non-numeric text throws NumberFormatException.
     */
    private long getLongValue(String dateStr) {
        if (dateStr == null) {
            return 0L;
        }
        return Long.parseLong(dateStr);
    }
}
