/*
 * Checks whether the named activity class is at the top of the most recent running task by
 * comparing its fully qualified class name. A null context or an empty name gives false.
 */
package com.zm.jinshimall.auxiliary.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class TopActivityChecker {

    /**
     * 判断当前activity是不是栈顶。
     *
     * @param context
     * @param activityName
     * @return
     */
    public boolean isTopActivity(Context context, String activityName) {

        boolean isTop = false;

        if (context != null && !TextUtils.isEmpty(activityName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only one task is requested, and its topActivity class name must equal activityName
            // exactly, e.g. "com.example.MainActivity".
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                if (activityName.equals(tasks.get(0).topActivity.getClassName())) {
                    isTop = true;
                }
            }

        }
        return isTop;
    }
}
