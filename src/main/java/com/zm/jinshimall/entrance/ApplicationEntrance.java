/*
 * Application class that stores itself in a static field at startup. It then initializes the toast
 * helper, followed by the push, analytics and chat SDKs in that order.
 */
package com.zm.jinshimall.entrance;

import android.app.Application;
import android.content.res.Resources;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.sdk.AnalyticsHelper;
import com.zm.jinshimall.auxiliary.sdk.ChatSdkInit;
import com.zm.jinshimall.auxiliary.sdk.PushSdkInit;
import com.zm.jinshimall.auxiliary.util.ResourcesWrapper;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

/**
 * Application 入口.
 */

public class ApplicationEntrance extends Application {
    /**
     * Null until onCreate runs, and getInstance returns it as is.
     */
    private static ApplicationEntrance instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //初始化Toast组件
        ToastUtils.init(this, R.layout.toaster, android.R.id.message);
        PushSdkInit.initPush(this);
        AnalyticsHelper.initAnalytics(this);
        ChatSdkInit.initChat(this);
    }

    public static ApplicationEntrance getInstance() {
        return instance;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup through the application goes through ResourcesWrapper.wrap.
        return ResourcesWrapper.wrap(super.getResources());
    }
}
