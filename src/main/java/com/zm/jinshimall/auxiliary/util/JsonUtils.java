/*
 * Static form of the base classes' getJsonString, forwarding to DateUtils.optString.
 */
package com.zm.jinshimall.auxiliary.util;

import org.json.JSONObject;

/**
 * JSON 读取
 */
public class JsonUtils {

    /**
     * 缺少或为 null 时返回 ""
     */
    public static String getString(JSONObject json, String name) {
        return DateUtils.optString(json, name);
    }
}
