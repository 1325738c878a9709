/*
 * Both constructors end in the two-argument one, so views made in code or from XML get the same
 * settings.
 */
package com.zm.jinshimall.auxiliary.widget.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the app's H5 pages: JavaScript and DOM storage are on, and links open inside the
 * view, so its back history (canGoBack/goBack) follows the pages the user went through.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes the view load link targets itself instead of passing them to
        // another app.
        setWebViewClient(new WebViewClient());
    }
}
