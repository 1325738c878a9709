package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for the JPush (极光推送) SDK's {@code BasicPushNotificationBuilder}: holds the notification
 * defaults the app sets; nothing reads them, since no push arrives here.
 */
public class BasicPushNotificationBuilder {
    /**
     * The library's builder also has statusBarDrawable and notificationFlags.
     */
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
