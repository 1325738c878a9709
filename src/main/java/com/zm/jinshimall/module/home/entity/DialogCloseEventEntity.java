/*
 * Flag-carrying event; DIALOG_CLOSE is the only flag value the class defines.
 */
package com.zm.jinshimall.module.home.entity;

public class DialogCloseEventEntity {

    public static final String DIALOG_CLOSE ="1";
    private String flag;

    public String getFlag() {
        return flag;
    }

    public DialogCloseEventEntity(String flag) {
        this.flag = flag;
    }
}
