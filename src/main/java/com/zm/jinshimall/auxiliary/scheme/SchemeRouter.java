/*
 * Routes a string to the scheme handler or, when it is not a scheme, to BrowserActivity as a url
 * extra, and hands incoming intents to SchemeRegistry for dispatch. The static block adds the home
 * and splash routes when the class is first loaded, so they exist before any call here runs.
 */
package com.zm.jinshimall.auxiliary.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zm.jinshimall.auxiliary.scheme.registry.SchemeRegistry;
import com.zm.jinshimall.auxiliary.scheme.util.SchemeUrlHelper;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.entrance.SplashActivity;

/**
 * Scheme路由
 */

public class SchemeRouter {

    static {
        //home
        SchemeRegistry.routes.put("home", MainActivity.class);
        SchemeRegistry.routes.put("splash", SplashActivity.class);
    }

    public static void openScheme(Context context, String schemeStr) {
        if (SchemeUrlHelper.isScheme(schemeStr)) {
            SchemeUrlHelper.open(context, schemeStr);
        } else {
            Intent intent = new Intent(context, BrowserActivity.class).putExtra("url", schemeStr);
            context.startActivity(intent);
        }
    }

    public static void handleIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) return;

        // Stored first so the activity's getIntent returns the intent being dispatched.
        activity.setIntent(intent);
        SchemeRegistry.getInstance().dispatch(activity, intent);
    }
}
