/*
 * Asks the server to send a verification code to a mobile number and reports the result only as a
 * toast, so callers get no callback and cannot react to success or failure.
 */
package com.zm.jinshimall.auxiliary.api;

import okhttp3.FormBody;

import android.app.Activity;
import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

public class SmsRequests {

    public static void sendVerificationCode(String mobile, String type, Context context, Activity activity) {
        FormBody requestParams = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("mobile", mobile)
                .add("type", type)
                .add("versionType", "2")
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.validateUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                ToastUtils.show("验证码已发送");
            }

            @Override
            public void onFailure2(String code, String message) {
                // The server's code and message are dropped, so the user sees the same fixed text
                // for every failure.
                ToastUtils.show("获取验证码失败");
            }
        });
    }
}
