/*
 * Reads the channel string stored in the manifest's application meta-data under UMENG_CHANNEL.
 * getEncodedChannelId and getChannelName return exactly what getChannel returns.
 */
package com.zm.jinshimall.auxiliary.scheme.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道名称: the build's market/channel name ("meizu" … "zhitou"), read from the manifest meta-data
 * UMENG_CHANNEL; "" when the manifest names none.
 */
public class ChannelProvider {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key or an unknown package all end in "" rather
            // than null.
            if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEncodedChannelId(Context context) {
        return getChannel(context);
    }

    public static String getChannelName(Context context) {
        return getChannel(context);
    }
}
