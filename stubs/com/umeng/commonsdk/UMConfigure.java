package com.umeng.commonsdk;

import android.content.Context;

/**
 * Plain stand-in for the Umeng (友盟) common SDK's {@code UMConfigure}: analytics can't be had here, so it does
 * nothing.
 */
public class UMConfigure {

    /**
     * The library's init starts its SDKs.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
