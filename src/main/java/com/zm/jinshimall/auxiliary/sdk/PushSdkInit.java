/*
 * Starts JPush with debug logging off, then installs a default notification builder so that pushed
 * notifications vibrate.
 */
package com.zm.jinshimall.auxiliary.sdk;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * 描述：极光推送sdk
 */
public class PushSdkInit {
    public  static void  initPush(Context context){
        JPushInterface.setDebugMode(false);     // 关闭调试日志
        JPushInterface.init(context);     // 初始化 JPush

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        // Only the vibrate flag is set, so default sound and lights are not requested for these
        // notifications.
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
