/*
 * Describes one contract type: MinLot and MaxLot limits, open and close charge rates, deferred
 * values, deposit rate, assureAmount, code strings and amountPerLot. It also has a boolean
 * isSelect, which the sample keys above don't include.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * @background HomeBuyTypeEntity
 */

public class HomeBuyTypeEntity {

    /**
     * Code : SHAu(T+N0)
     * OpenChargeRate : 0.0000567
     * CloseChargeRate : 0.0000567
     * SellDeferred : 7.0000000
     * BuyDeferred : 7.0000000
     * DepositRate : 0.1000000
     * AmountPerLot : 1000.0000000
     * MinLot : 1
     * MaxLot : 100
     */

    public int MinLot;
    public int MaxLot;
    public String code;
    public double OpenChargeRate;
    public double CloseChargeRate;
    public double sellDeferred;
    public double buyDeferred;
    public double DeferredRate;
    public int assureAmount;
    public double DepositRate;
    public String TypeCode;
    public boolean isSelect;

    // 每手金额
    public double amountPerLot;
}
