/*
 * Shows a payment page in a WebView, loading the intent's "html" extra either as inline HTML or as
 * a URL, with the "type" extra choosing which. Links the page opens are intercepted: a WeChat pay
 * link is handed to an outside app through ACTION_VIEW, and a two-second timer then closes this
 * activity. Other links are reloaded with a Referer header. onCreate builds the timer right after
 * initWebView, and only the WebView client starts it.
 */
package com.zm.jinshimall.module.pay;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RechangeWebActivity extends BaseActivity {
  private WebView webView;
  private String  type;
  private CountDownTimer countDownTimer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recahrge);
    initWebView();
    // Closes this page shortly after handing the payment over to WeChat
    countDownTimer = new CountDownTimer(2000, 1000) {
      @Override
      public void onTick(long l) {
      }
      @Override
      public void onFinish() {
        RechangeWebActivity.this.finish();
      }
    };
  }

  private void initWebView() {
    String url = getIntent().getStringExtra("html");
    type = getIntent().getStringExtra("type");
    webView = (WebView) findViewById(R.id.recharge_web);

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Only the WeChat pay scheme leaves the WebView. The timer starts even if no app accepted
        // the intent, so the page closes either way.
        if (url.startsWith("weixin://wap/pay?")) {
          try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
          } catch (Exception e) {
            ToastUtils.show("");
            e.printStackTrace();
          }
          countDownTimer.start();
          return true;
        } else if ("4.4.4".contains(Build.VERSION.RELEASE)) {
          return false;
        } else {
          // Other links are loaded again by hand so the Referer header goes with them. Returning
          // true stops the WebView's own load of the same link.
          Map<String, String> header = new HashMap<>();
          header.put("Referer", "");
          webview.loadUrl(url, header);
          return true;
        }
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load rather than going on.
        handler.cancel();
      }
    });

    // Nothing is loaded when the extra is missing or empty, so the page stays blank.
    if (!TextUtils.isEmpty(url)) {
      if (type != null && type.equals("")) {
        webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
      } else if ("4.4.4".equals(Build.VERSION.RELEASE)) {
        // On this version the page is opened through a script redirect instead of loadUrl
        StringBuilder dataTag = new StringBuilder();
        dataTag.append("<script>window.location.href=\"").append(url).append("\";</script>");
        webView.loadDataWithBaseURL("", dataTag.toString(), "text/html", "utf-8", null);
      } else {
        Map<String, String> header = new HashMap<>();
        header.put("Referer", "");
        webView.loadUrl(url, header);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Destroyed before super so the WebView is released together with the activity.
    webView.destroy();
    super.onDestroy();
  }
}
