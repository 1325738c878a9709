package com.zm.jinshimall.auxiliary.api;

import a.p;

import android.app.Activity;
import android.content.Context;

import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

public class SmsRequests {

    /**
     * The outcome is shown only as a toast, and the caller is never told. versionType is always
     * "2".
     */
    public static void sendVerificationCode(String mobile, String type, Context context, Activity activity) {
        p requestParams = new p.a_2()
                .a("key", AppDataStore.getChannelId(context))
                .a("token", AppDataStore.getEncodedChannelId(context))
                .a("deviceId", AppDataStore.getChannelId(context))
                .a("mobile", mobile)
                .a("type", type)
                .a("versionType", "2")
                .a();

        HttpClientManager.getInstance().sendRequest(ApiUrls.validateUrl, requestParams, activity, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                ToastUtils.show("验证码已发送");
            }

            @Override
            public void onFailure2(String code, String message) {
                // The server's code and message are dropped, so the user always sees the same
                // failure text.
                ToastUtils.show("获取验证码失败");
            }
        });
    }
}
