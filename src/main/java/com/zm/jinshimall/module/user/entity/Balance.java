/*
 * Plain data holder for a user's three balance amounts, stored as doubles.
 */
package com.zm.jinshimall.module.user.entity;

public class Balance {
    public double canWIthdrawAmount;//可提现余额
    public double canUseAmount;//可用余额
    public double freezeAmount;//冻结余额
}
