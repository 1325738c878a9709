/*
 * Supplies two top-up helpers. fetchPublicIp looks up the device's public address on a background
 * thread, and startRecharge posts a recharge request whose userIp can be that address.
 * startRecharge converts the amount to whole cents before sending it and passes the response
 * unparsed to the caller's callback through HttpClientManager.
 */
package com.zm.jinshimall.module.pay.payment;

import network.RequestParams;

import android.app.Activity;
import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class RechargePayment {

    /**
     * Returns an empty string at once. The address arrives only through callback, which runs on
     * the new background thread, so any UI work in it must be posted back to the main thread.
     */
    public static String fetchPublicIp(final IpCallback callback) {

        new Thread() {
            public void run() {

                // The jinshi.ipUrl system property can override the lookup address; otherwise the
                // built-in default service is used.
                String urlStr = System.getProperty("jinshi.ipUrl", "https://api.ipify.org");

                try {

                    URL url = new URL(urlStr);
                    URLConnection connection = url.openConnection();


                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the response is taken as the address.
                    String ip = in.readLine();

                    in.close();
                    callback.onIpReceived(ip);
                } catch (Exception e) {

                    // On any exception, network errors included, the callback still fires once,
                    // with the value from ScreenUtils.getUserIp instead.
                    callback.onIpReceived(ScreenUtils.getUserIp(ApplicationEntrance.getInstance()));
                    e.printStackTrace();
                }
            }
        }.start();
        return "";
    }

    public interface IpCallback {
        void onIpReceived(String ip);
    }


    /**
     * 发起充值请求
     *
     * @param context
     * @param amount
     * @param userIp
     * @param activity
     * @param responseCallback
     * @return void
     */
    public static void startRecharge(Context context, double amount, String userIp, Activity activity, HttpClientManager.ResultCallback responseCallback) {
        // The amount is multiplied by 100 and rounded to whole cents, so 12.5 is sent as "1250"
        // and 0.29 as "29". Appending "" turns a null userIp or mobileNum into "null".
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("amount", "" + Math.round(100 * amount))
                .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum)
                .add("userIp", "" + userIp)
                .add("goodsDesc", "充值")
                .add("deviceId", AppDataStore.getChannelId(context))
                .build();
        // The activity is handed on to HttpClientManager here, while the other payment requests
        // pass null or use the overload without it.
        HttpClientManager.getInstance().sendRequest(ApiUrls.wechatPayUrl, params, activity, responseCallback);
    }
}
