package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng (友盟) analytics SDK's {@code MobclickAgent}: analytics can't be had here, so
 * sessions are not reported and every call does nothing.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    /**
     * The library's onResume and onPause mark session start and end.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
