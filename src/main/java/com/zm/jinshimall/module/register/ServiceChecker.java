/*
 * Scans the system's running-service list and returns true on the first entry whose component
 * class name equals the given name; false when none match or the list is empty.
 */
package com.zm.jinshimall.module.register;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断服务是否在运行
 */
public class ServiceChecker {

    /**
     * serviceClassName 为服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, so no running service is cut off by the limit.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
