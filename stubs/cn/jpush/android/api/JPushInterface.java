package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for the JPush (极光推送) SDK's {@code JPushInterface}: push can't be had here, so every call
 * does nothing.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * The library's init starts the push service.
     */
    public static void init(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }
}
