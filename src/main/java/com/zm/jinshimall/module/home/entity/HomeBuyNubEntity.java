/*
 * Wrapper around a single public integer, num.
 */
package com.zm.jinshimall.module.home.entity;

public class HomeBuyNubEntity {

    /**
     * num : 1
     */

    public int num;
}
