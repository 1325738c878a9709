/*
 * Plain data holder with two public strings: a picture address and a target url.
 */
package com.zm.jinshimall.module.home.entity;

public class BannerEntity {
    /**
     * photoUrl : http://img.download.csdn.net/upload/201701/22/1485059184_618563.jpg
     * url : http://img.download.csdn.net/upload/201701/22/1485059184_618563.jpg
     */

    public String photoUrl;
    public String url;
}
