/*
 * Flag event holding one string; SHARE_TYPE is the single constant defined for it.
 */
package com.zm.jinshimall.module.home.entity;

public class ShareTypeEntity {

    public static final String SHARE_TYPE ="1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public ShareTypeEntity(String flag) {
        this.flag = flag;
    }
}
