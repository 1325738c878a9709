/*
 * Shows one web page in an AdvancedWebView inside BaseActivity's layout, under the status-bar
 * placeholder. SchemeUrlHelper's jump links start it with the url and can_go_back String extras.
 */
package com.zm.jinshimall.auxiliary.scheme.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.widget.others.AdvancedWebView;

/**
 * 应用内浏览器：打开 String extra "url"；extra "can_go_back" 为 "1" 时返回键先回退网页历史
 */
public class BrowserActivity extends BaseActivity {

    private AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = (AdvancedWebView) findViewById(R.id.browser_web);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the exact string "1" turns on history back. Otherwise, or when the page has no
        // history left, the key closes the activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && "1".equals(getIntent().getStringExtra("can_go_back"))
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
