/*
 * Plain holder of the signed-in user's data; UserPreferences.saveUser writes each field to
 * preferences under its own name, and getUser rebuilds a fresh instance from those keys.
 */
package com.zm.jinshimall.module.user.entity;

import java.util.Set;

public class UserEntity {
    public String userName;
    public String mobileNum;
    public String avatarPic;
    public int roleType;
    public int isRedpacket;
    public int isRecharge;
    public int status;
    public int userId;
    public String token;
    public boolean login;
    public boolean exchangeLogin;
    public boolean goldTicket;
    public boolean silverTicket;
    public boolean copperTicket;
    public Set<String> ticket;
}
