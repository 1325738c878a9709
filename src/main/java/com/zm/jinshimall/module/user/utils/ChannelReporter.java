/*
 * Sends one event report to the server per call. reportEvent posts a form with the event type,
 * channel values from AppDataStore, the app version and a numeric id for the channel name that
 * ChannelProvider returns. That id comes from a name-to-number map built once in the static
 * initializer from the channels array, so the array order fixes every id. Nothing is done with the
 * server's response.
 */
package com.zm.jinshimall.module.user.utils;

import okhttp3.FormBody;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.channel.ChannelProvider;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;

import java.util.HashMap;
import java.util.Map;

/**
 * 推广渠道上传
 */
public class ChannelReporter {
    /**
     * Order matters: each name's id is its index plus one, so inserting or reordering entries
     * changes the ids sent for the names after that point.
     */
    private static String[] channels = {
            "meizu", // 魅族
            "googlePlay", // Google应用市场
            "xiaomi", // 小米
            "huawei", // 华为
            "leShi", // 乐视
            "jinLi", // 金立
            "oppo", // oppo
            "vivo", // vivo
            "lenovo", // 联想
            "sanxing", // 三星
            "_360", // 360
            "baidu", // 百度
            "yingyongbao", // 应用宝
            "_91", // 91
            "wandoujia", // 豌豆荚
            "dianXinTianYi", // 电信天翼
            "yiDongMM", // 移动MM
            "lianTong", // 联通
            "muMaYi", // 木蚂蚁
            "kuAn", // 酷安
            "androidshichang", // 安卓市场
            "anzhi", // 安智
            "fengJi", // 蜂机
            "aiQiYi", // 爱奇艺
            "souGou", // 搜狗
            "jubaoguanwang", // 聚宝官网
            "jubao", // 聚宝
            "zhitouguanwang", // 智投官网
            "zhitou", // 智投
    };

    private static Map<String, Integer> channelIds = new HashMap<>();

    static {
        for (int i = 0; i < channels.length; i++) {
            // Ids start at 1 so that 0 can mean an unknown channel; for example "meizu" maps to 1
            // and "xiaomi" to 3.
            channelIds.put(channels[i], i + 1);
        }
    }

    private static int getChannelId(String channel) {
        int id;
        try {
            // A name that is not in the table, null included, gives 0; the catch also turns any
            // lookup failure into 0.
            id = channelIds.containsKey(channel) ? channelIds.get(channel) : 0;
        } catch (Exception e) {
            id = 0;
        }
        return id;
    }

    public static void reportEvent(String type) {
        // key and deviceId both carry the channel id from AppDataStore, and token carries its
        // encoded form; versionType is always "2".
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("type", type)
                .add("channelId", "" + getChannelId(ChannelProvider.getChannelName(ApplicationEntrance.getInstance())))
                .add("versionType", "2")
                .add("versionName", ScreenUtils.getVersionName(ApplicationEntrance.getInstance()))
                .build();
        // Both callbacks are empty, so the report is fire-and-forget and no caller learns whether
        // it succeeded.
        HttpClientManager.getInstance().sendRequest(ApiUrls.addAppTbClickUrl, requestParams, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure2(String code, String msg) {
            }
        });
    }
}
