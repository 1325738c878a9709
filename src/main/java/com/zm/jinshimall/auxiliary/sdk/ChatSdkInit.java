/*
 * Starts the Sobot customer-service SDK with the app key read from string resources and an empty
 * second argument.
 */
package com.zm.jinshimall.auxiliary.sdk;

import android.content.Context;

import com.sobot.chat.SobotApi;
import com.zm.jinshimall.R;

/**
 * 描述： 智齿客服
 */
public class ChatSdkInit {
    public static void initChat(Context context) {
        SobotApi.initSobotSDK(context, "" + context.getString(R.string.ZC_KEY), "");
    }
}
