/*
 * Flag-carrying event fixed at construction; FIRST_REGISTER is the single flag constant defined
 * here.
 */
package com.zm.jinshimall.module.home.entity;

/**
 * @background 首次注册成功的事件
 */

public class FirstRegisterEventEntity {

    public static final String FIRST_REGISTER ="1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public FirstRegisterEventEntity(String flag) {
        this.flag = flag;
    }
}
