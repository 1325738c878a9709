/*
 * Changes the given Resources in place and returns the same object. It updates only when fontScale
 * differs, so at 1.3 a 14sp text still draws as it would at 1.0.
 */
package com.zm.jinshimall.auxiliary.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * 固定字体缩放为 1，使系统字体大小设置不影响布局
 */
public class ResourcesWrapper {

    public static Resources wrap(Resources res) {
        if (res.getConfiguration().fontScale != 1f) {
            Configuration config = new Configuration(res.getConfiguration());
            config.fontScale = 1f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
