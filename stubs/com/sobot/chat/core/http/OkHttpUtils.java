package com.sobot.chat.core.http;

/**
 * Plain stand-in for the Sobot (智齿) chat SDK's own HTTP helper {@code OkHttpUtils}: the SDK sends no requests
 * here, so there is nothing to cancel.
 */
public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    /**
     * The library's version cancels the requests sent with this tag.
     */
    public void cancelTag(Object tag) {
    }
}
