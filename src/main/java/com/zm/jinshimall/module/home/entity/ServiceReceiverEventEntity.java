/*
 * Flag event object; ON_NEW_REVICE is its one constant flag value, fixed at construction and read
 * through getFlag.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * @detail: 客服未读消息的事件
 */

public class ServiceReceiverEventEntity {


    public static final String ON_NEW_REVICE = "1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public ServiceReceiverEventEntity(String flag) {
        this.flag = flag;
    }
}
