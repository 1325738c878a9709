package com.sobot.chat.api.model;

/**
 * Plain stand-in for the Sobot (智齿) chat SDK's {@code Information}: the user profile handed to the chat
 * (app key, name, phone, avatar, user id).
 */
public class Information {
    /**
     * The library's Information also has getters and many more fields.
     */
    private String appkey;
    private String uname;
    private String tel;
    private String face;
    private String uid;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
