/*
 * Serializable holder of a good's id with its up and down integer values.
 */
package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;

public class BuyPercentEntity implements Serializable {

    /**
     * down : 75
     * goodId : 1
     * up : 25
     */

    public int down;
    public int goodId;
    public int up;

}
