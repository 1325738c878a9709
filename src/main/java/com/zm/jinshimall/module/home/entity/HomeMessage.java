package com.zm.jinshimall.module.home.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable; it carries its comments as a list of Comment.
 */
public class HomeMessage implements Serializable {

    /**
     * time : 约2小时前
     * id : 1
     * value : 看好后市行情，买入1000手黄金，均价1268.2
     * desc : 听新闻已经买入10实物金
     * photo : http://imgsrc.baidu.com/forum/pic/item/0f3b5bb5c9ea15ce08515a70b7003af33b87b24d.jpg
     * link : www.baidu.com
     * number : 1234566
     * userPhoto : http://imgsrc.baidu.com/forum/pic/item/0f3b5bb5c9ea15ce08515a70b7003af33b87b24d.jpg
     * commentNumber : 0
     * userType : 1
     * valueType : 1
     */

    public int id;
    public String desc;
    public String time;
    public String value;
    public String userName;
    public String photo;
    public String link;
    /**
     * number is a String, while commentNumber is an int.
     */
    public String number;
    public String userPhoto;
    public int commentNumber;
    public String userType;
    public String valueType;
    public List<Comment> comments;
}
