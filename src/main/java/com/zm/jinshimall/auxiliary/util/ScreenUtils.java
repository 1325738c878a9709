/*
 * Static helpers for screen metrics and unit conversion, the device's network address, the package
 * version, foreground state, a one-second repeat-tap guard and a phone-number check. Only
 * isFastClick keeps state, and it shares lastClickTime across every caller in the process.
 */
package com.zm.jinshimall.auxiliary.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 屏幕尺寸、单位换算及设备/应用信息
 */
public class ScreenUtils {

    private static long lastClickTime;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to nearest, e.g. 10dp at density 2.75 is
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the result depends on that setting as
        // well as on density.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTimeString() {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 本机第一个非回环 IPv4 地址，没有时返回 ""
     */
    public static String getUserIp(Context context) {
        try {
            // Returns the first match in the order the system lists interfaces and addresses, so
            // with several active networks it reports whichever comes first. Any exception ends in
            // "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 本应用的进程不在前台时返回 true
     */
    public static boolean isBackground(Context context) {
        // Only the process named after the package counts. If that process is missing from the
        // list, or the list is null, the app is treated as in the background.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * 为 true 时网络请求一律不发。本应用中没有使其为 true 的情况。
     */
    public static boolean isBusy() {
        return false;
    }

    /**
     * 距上次调用不足 1 秒时返回 true
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The very first call sees lastClickTime 0 and returns false. Every call, fast or not,
        // resets the clock, so taps every 0.9 s keep returning true.
        boolean fast = now - lastClickTime < 1000;
        lastClickTime = now;
        return fast;
    }

    /**
     * 1 开头的 11 位数字
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to fit, so spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
