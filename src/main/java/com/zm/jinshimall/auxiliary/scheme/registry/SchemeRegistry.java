/*
 * Shared lookup from the name parameter of a native link to the activity class to open.
 * SchemeUrlHelper.open reads routes directly, and dispatch hands an intent's data URI to open.
 */
package com.zm.jinshimall.auxiliary.scheme.registry;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zm.jinshimall.auxiliary.scheme.util.SchemeUrlHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheme路由表: route name → activity (native?name=<route>), filled by SchemeRouter.
 */
public class SchemeRegistry {

    /**
     * Static and mutable, so a route must be added before a link naming it arrives; a name with no
     * entry opens nothing.
     */
    public static Map<String, Class<? extends Activity>> routes = new HashMap<>();

    private static SchemeRegistry instance = new SchemeRegistry();

    public static SchemeRegistry getInstance() {
        return instance;
    }

    /**
     * Opens the link an incoming intent carries as its data.
     */
    public void dispatch(Activity activity, Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            SchemeUrlHelper.open(activity, data.toString());
        }
    }
}
