package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

/**
 * Plain stand-in for the Sobot (智齿) customer-service chat SDK's {@code SobotApi}: the chat service can't be had
 * here, so starting or leaving the chat does nothing.
 */
public class SobotApi {

    public static void initSobotSDK(Context context, String appKey, String partnerId) {
    }

    /**
     * The library's call opens its chat screen.
     */
    public static void startSobotChat(Context context, Information information) {
    }

    public static void exitSobotChat(Context context) {
    }
}
