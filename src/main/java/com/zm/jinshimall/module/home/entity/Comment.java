/*
 * Serializable comment node holding former and latter names, avatars and ids, text, time and
 * counts. Nested replies sit in sonComments, so a whole thread travels together in an Intent
 * extra.
 */
package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

    public int id;
    public String commentContent;
    public String count;
    public int sonCommentNumber;
    public int floor;
    public String time;
    public String former;
    public String replyValue;
    public String latter;
    public String formerAvatarPic;
    public String latterAvatarPic;
    public int latestNewsId;
    public int formerId;
    public int latterId;
    public List<Comment> sonComments;

}
