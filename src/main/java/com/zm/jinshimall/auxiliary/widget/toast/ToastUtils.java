/*
 * Static toast helper whose state comes from init, which must run before show or
 * isNetworkAvailable since both read it. show inflates the given layout, puts the text into the
 * given TextView and shows a short toast. Calls from other threads are moved to the main thread
 * through the stored handler.
 */
package com.zm.jinshimall.auxiliary.widget.toast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 全局 toast，布局由 init 指定
 */
public class ToastUtils {

    public static String networkError = "网络连接失败，请检查网络";

    private static Context appContext;
    private static int layoutId;
    private static int textId;
    private static Handler mainHandler;

    public static void init(Context context, int layoutRes, int textViewId) {
        // The application context keeps no activity held by this static field.
        appContext = context.getApplicationContext();
        layoutId = layoutRes;
        textId = textViewId;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 空文本不显示；可在任意线程调用
     */
    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread the same call is posted to the main looper and runs again there,
        // passing the emptiness check a second time.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        View view = LayoutInflater.from(appContext).inflate(layoutId, null);
        ((TextView) view.findViewById(textId)).setText(text);
        Toast toast = new Toast(appContext);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
