/*
 * Plain holder for two int values, start and stop, with no behaviour.
 */
package com.zm.jinshimall.module.live.entity;

public class MessagePostition{

    public int start;
    public int stop;
}
