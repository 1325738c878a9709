/*
 * Shows a short message in a custom layout as a toast centred on screen. It inflates live_toast,
 * writes the text into tv_live_toast, and shows it for Toast.LENGTH_SHORT.
 */
package com.zm.jinshimall.module.live.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.jinshimall.R;

/**
 * 直播间toast
 */
public class LiveToast {
    /**
     * 显示直播间自定义toast
     *
     * @param message 信息内容
     */
    public static void showLiveToast(Context context,String message) {
        // Toast must be created on a thread with a Looper, so this is meant to be called from the
        // main thread.
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.live_toast, null);// 获取自定义布局
        TextView mMessage = (TextView) view.findViewById(R.id.tv_live_toast);// 为信息控件赋值
        mMessage.setText(message);
        toast.setView(view);// 在toast中显示自定义布局
        toast.setGravity(Gravity.CENTER, 0, 0);// 自定义toast位置
        toast.setDuration(Toast.LENGTH_SHORT);// toast显示时长
        toast.show();// 显示toast
    }

}
