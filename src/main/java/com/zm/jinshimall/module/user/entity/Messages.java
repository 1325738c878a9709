/*
 * Plain row holder: public message and time fields, with getters and no setters.
 */
package com.zm.jinshimall.module.user.entity;

/**
 * One system message row (RSystemMessageAdapter).
 */
public class Messages {

    public String message;
    public String time;

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
