/*
 * Carries a count string and a list position, with an optional className. The two-argument
 * constructor leaves className null.
 */
package com.zm.jinshimall.module.home.entity;

public class MessageEventBus {

    public int position;
    public String count;
    public String className;

    public MessageEventBus(String className, String count, int position) {
        this.className = className;
        this.count = count;
        this.position = position;
    }

    public MessageEventBus(String count, int position) {
        this.count = count;
        this.position = position;
    }
}
