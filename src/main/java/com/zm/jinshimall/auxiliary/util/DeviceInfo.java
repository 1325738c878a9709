/*
 * Static accessors returning the device's OS release string, model and brand from Build.
 */
package com.zm.jinshimall.auxiliary.util;

import android.os.Build;

public class DeviceInfo {

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel () {
        return Build.MODEL;
    }

    public static String getBrand () {
        return Build.BRAND;
    }
}
