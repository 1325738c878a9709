package com.zm.jinshimall.auxiliary.util;

import android.util.Log;

/**
 * Every level logs under TAG, which is public and not final, so reassigning it changes the tag for
 * all later messages.
 */
public class LogUtils {
    /**
     * TAG
     */
    public static String TAG = "mLog";

    /**
     * Send a verbose log message.
     *
     * @param message The message you would like logged.
     */
    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    /**
     * Send a debug log message.
     *
     * @param message The message you would like logged.
     */
    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Send a info log message.
     *
     * @param message The message you would like logged.
     */
    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * Send a error log message.
     *
     * @param message The message you would like logged.
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }
}
