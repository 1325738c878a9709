/*
 * Parses an in-app link by hand and starts the matching activity. The path part before the first
 * '?' picks native, native_new or jump. The query then becomes an explicit Intent for a registered
 * route, a module class or BrowserActivity. Any other action, an unknown route or a missing
 * required parameter starts nothing.
 */
package com.zm.jinshimall.auxiliary.scheme.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.scheme.registry.SchemeRegistry;

/**
 * 解析并打开应用内链接 scheme://host/<action>?<query>:
 * native?name=<route>&k=v… opens the registered route with every other pair as a String extra;
 * native_new?a_name=<pkg.Class> opens com.zm.jinshimall.module.<pkg.Class>;
 * jump?url=<url>[&can_go_back=1] opens the in-app browser with "url" (and "can_go_back" as a String extra).
 * Callers do not encode the url, so it is everything after "url=" up to "&can_go_back=" or the end.
 */
public class SchemeUrlHelper {

    private static final String BROWSER = "com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity";

    private static final String MODULE = "com.zm.jinshimall.module.";

    public static boolean isScheme(String url) {
        return url != null && url.startsWith(SchemeConfig.scheme + "://");
    }

    public static void open(Context context, String url) {
        String rest = url.substring((SchemeConfig.scheme + "://").length());
        int slash = rest.indexOf('/');
        rest = slash >= 0 ? rest.substring(slash + 1) : "";
        int mark = rest.indexOf('?');
        String action = mark >= 0 ? rest.substring(0, mark) : rest;
        String query = mark >= 0 ? rest.substring(mark + 1) : "";

        Intent intent = null;
        if ("native".equals(action)) {
            String name = null;
            intent = new Intent();
            // Values are taken as written, with no URL decoding. Pairs without '=' are dropped,
            // and a repeated key keeps its last value. In the example above, index="1" becomes a
            // String extra and "home" picks the route.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if ("name".equals(key)) {
                    name = value;
                } else {
                    intent.putExtra(key, value);
                }
            }
            Class<? extends Activity> target = SchemeRegistry.routes.get(name);
            if (target == null) return;
            intent.setClass(context, target);
        } else if ("native_new".equals(action)) {
            if (!query.startsWith("a_name=")) return;
            // The rest of the query is used whole, so "a_name=x.Y" names
            // com.zm.jinshimall.module.x.Y.
            intent = new Intent().setClassName(context, MODULE + query.substring("a_name=".length()));
        } else if ("jump".equals(action)) {
            int start = query.indexOf("url=");
            if (start < 0) return;
            String target = query.substring(start + "url=".length());
            intent = new Intent().setClassName(context, BROWSER);
            // The last "&can_go_back=" is split off, so "url=p?a=1&can_go_back=1" yields url
            // "p?a=1" and can_go_back "1". Any other '&' pairs stay inside the url.
            int back = target.lastIndexOf("&can_go_back=");
            if (back >= 0) {
                intent.putExtra("can_go_back", target.substring(back + "&can_go_back=".length()));
                target = target.substring(0, back);
            }
            intent.putExtra("url", target);
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
