/*
 * Keeps process-wide mutable state in public static fields: cached lists of tabs, prices, goods
 * and buy percentages that any class can read or replace, a mask flag, and helpers that derive a
 * channel id from ChannelProvider.
 */
package com.zm.jinshimall.auxiliary.config;

import android.content.Context;

import com.zm.jinshimall.auxiliary.scheme.channel.ChannelProvider;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.module.home.entity.BuyPercentEntity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.home.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;

public class AppDataStore {

    /**
     * Starts as an empty list rather than null; public and non-final, so writers may swap the
     * whole list and readers should not hold an old reference.
     */
    public static List<TabEntity> tabEntities = new ArrayList<>();

    public static List<NewPriceEntity> newPriceEntities = new ArrayList<>();

    public static List<OpenPriceEntity> openPriceEntities = new ArrayList<>();

    public static List<GoodsListEntity> goodsListEntities = new ArrayList<>();

    public static List<BuyPercentEntity> buyPercentEntities = new ArrayList<>();

    public static int maskFlag=1;
    public static String getChannelId(Context context) {
        return ChannelProvider.getChannel(context);
    }

    public static String getEncodedChannelId(Context context) {
        // Passes the raw channel id through StringUtils.sha1, so any change in the channel string
        // changes the encoded value.
        return StringUtils.sha1(getChannelId(context));
    }
}
