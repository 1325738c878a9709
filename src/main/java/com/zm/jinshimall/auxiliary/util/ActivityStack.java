/*
 * Keeps a static registry of activity instances keyed by class, so other code can fetch an
 * instance and check whether it is still alive. add overwrites any earlier entry for the same key,
 * and the LinkedHashMap keeps insertion order.
 */
package com.zm.jinshimall.auxiliary.util;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActivityStack {

    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void add(Activity activity, Class<?> key) {
        activities.put(key, activity);
    }

    public static <T extends Activity> boolean isRunning(Class<T> key) {
        boolean activityRunning = false;
        Activity activity = find(key);
        if (activity != null) {
            // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activityRunning = true;
                }
            } else {
                if (!activity.isFinishing()) {
                    activityRunning = true;
                }
            }
        }
        return activityRunning;
    }

    public static <T extends Activity> T find(Class<T> key) {
    	// Unchecked cast; returns null when nothing is registered under the class.
    	return (T) activities.get(key);
    }

    public static void remove(Activity activity) {
        // The containsValue check stops an older instance that was replaced from removing the
        // newer instance of the same class.
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }
}
