/*
 * Prefix pieces for in-app links; SchemeUrlHelper.isScheme tests a link for scheme + "://".
 */
package com.zm.jinshimall.auxiliary.scheme.config;

/**
 * 应用内链接的 scheme 与 host: 链接形如 scheme://host/native?name=home&index=1
 */
public class SchemeConfig {

    public static final String scheme = "jinshimall";

    public static final String host = "com.zm.jinshimall";
}
