/*
 * Handles broadcasts from the push library: a received notification plays a bundled sound, and an
 * opened notification starts MainActivity, passing a target URL when the notification's extras
 * carry one. Every broadcast first has its extras walked by logExtras, which is where pushUrl gets
 * filled, so that call has to come before the action checks. The ringtone is static, so every call
 * to playNotificationSound shares it.
 */
package com.zm.jinshimall.auxiliary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zm.jinshimall.R;
import com.zm.jinshimall.entrance.MainActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JGPushReceiver extends BroadcastReceiver {

    private static Ringtone ringtone;
    private String pushUrl = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        logExtras(bundle);

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            playNotificationSound(context);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // pushUrl is non-empty only when the extra JSON held a targetUrl; NEW_TASK is needed
            // because the receiver's context is not an activity.
            if (!TextUtils.isEmpty(pushUrl)) {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("url", pushUrl);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    // 获取所有extra信息
    private void logExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra string is skipped, leaving pushUrl as it was.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {

                } else {
                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String myKey = it.next().toString();
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }
                        // If the JSON has no targetUrl, getString throws, the catch swallows the
                        // exception and pushUrl keeps its previous value.
                        pushUrl = json.getString("targetUrl");
                    } catch (JSONException e) {

                    }
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
    }

    public static void playNotificationSound(Context context) {
        // The URI points at the app's own raw sound resource, built from the package name and the
        // resource id.
        String uriStr = "android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound;
        Uri notificationUri = Uri.parse(uriStr);
        // The Ringtone is created on the first call and reused after that; a sound that is already
        // playing keeps running and is not restarted.
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, notificationUri);
        }
        if (!ringtone.isPlaying()) {
            ringtone.play();
        }
    }
}
