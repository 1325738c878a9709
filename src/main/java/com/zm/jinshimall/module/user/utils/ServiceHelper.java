/*
 * Opens and closes an in-app customer-service chat through SobotApi and fills it with the stored
 * user's name, phone, avatar and id. startChat registers a receiver for the chat's unread-count
 * broadcast and keeps it in a static field. stopChat exits the chat and unregisters that receiver,
 * so the two calls are meant to be paired.
 */
package com.zm.jinshimall.module.user.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.zm.jinshimall.R;
import com.zm.jinshimall.module.home.entity.ServiceReceiverEventEntity;

import de.greenrobot.event.EventBus;

public class ServiceHelper {
    private static MyReceiver receiver;

    public static void startChat(Context context) {
        Information information = new Information();
        information.setAppkey(context.getString(R.string.ZC_KEY));
        information.setUname(UserPreferences.getUser(context).userName);
        information.setTel(UserPreferences.getUser(context).mobileNum);
        information.setFace(UserPreferences.getUser(context).avatarPic);
        // userId becomes its decimal string, which is "0" when no user was saved.
        information.setUid("" + UserPreferences.getUser(context).userId);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sobot_unreadCountBrocast");
        receiver = new MyReceiver();
        // The receiver is registered before the chat starts, so broadcasts sent while the chat is
        // open reach it; stopChat must later unregister it through the same Context.
        context.registerReceiver(receiver, filter);

        SobotApi.startSobotChat(context, information);
    }

    public static void stopChat(Context context) {
        SobotApi.exitSobotChat(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int noReadCount = intent.getIntExtra("noReadCount", 0);
            String responseContent = intent.getStringExtra("content");
            // Every broadcast posts the same event carrying "1" to the default EventBus; the
            // extras read above do not change it.
            EventBus.getDefault().post(new ServiceReceiverEventEntity("1"));
        }
    }
}
