/*
 * Plain data holder for one live chat message: ids, sender, role and type codes, content, picture
 * and creation time text.
 */
package com.zm.jinshimall.module.live.entity;

public class LiveMessage{
    public String content;
    public String createTime;
    public int liveId;
    public long msgId;
    public String picture;
    public int roleType;
    public int type;
    public long userId;
    public String userName;
}
