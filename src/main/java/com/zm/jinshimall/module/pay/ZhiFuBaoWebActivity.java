/*
 * Shows a payment page kept as a local HTML file in the app's private files directory, inside a
 * WebView with JavaScript and DOM storage on. The first two navigations the page triggers load
 * inside the same WebView; the third and later ones, and any download, are handed to an external
 * app through ACTION_VIEW, and the activity then closes. The WebView is destroyed with the
 * activity.
 */
package com.zm.jinshimall.module.pay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;

//支付宝网页，加载本地保存的支付宝页面进行支付。
public class ZhiFuBaoWebActivity extends BaseActivity {
    private WebView webView;//网页控件
    /**
     * Counts every navigation the WebViewClient intercepts for the life of the activity; it is
     * never reset.
     */
    private int redirectCount = 0; //重定向计数
    private CountDownTimer timer;//计时器

    @Override //启动当前界面
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局样式为R.layout.activity_recahrge
        setContentView(R.layout.activity_recahrge);
        //初始化webview
        initWebView();
        //创建了一个总时长为2秒，间隔为1秒的计时器，结束时关闭当前的activity
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {//结束此界面
                finish();
            }
        };
    }
    //初始化webview
    private void initWebView() {//根据recharge_web获取webview,然后进行初始化操作
        webView = (WebView) findViewById(R.id.recharge_web);
        WebSettings webSettings = webView.getSettings();//获取webview的配置信息
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);//设置是否支持缩放
        webSettings.setUseWideViewPort(true);//设置是否使用宽视口元标记
        webSettings.setBuiltInZoomControls(true);//设置是否使用内置的缩放机制
        webSettings.setLoadWithOverviewMode(true);//设置是否以概览模式加载页面
        // LOAD_NO_CACHE makes each load fetch fresh content rather than reuse cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式，不使用缓存
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置html的渲染优先级
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//启用或禁用JavaScript打开窗口自动。
        webSettings.setLoadsImagesAutomatically(true);//设置是否应该自动加载的图像
        webSettings.setDomStorageEnabled(true);//设置是否启用或禁用DOM存储API。
        webSettings.setDatabaseEnabled(true);//设置是否启用或禁用数据库存储API。
        webSettings.setAppCacheEnabled(true);//设置是否启用或禁用应用程序缓存API。
        webSettings.setGeolocationEnabled(true);//启用地理位置
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                redirectCount++;//重定向次数 +1
                boolean shouldOverride = true;
                //如果当前数量小于等于2，在当前webview中加载
                if (redirectCount <= 2) {
                    // The first and second navigations load in this same WebView, and returning
                    // true means the WebView does not load the URL a second time itself.
                    webView.loadUrl(url);//重载
                } else {
                    Uri uri = Uri.parse(url);//将 URL 转换成 Uri 对象。
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // Handing off to an external app can throw ActivityNotFoundException when
                        // nothing handles the URL; that case is only logged.
                        startActivity(intent);//启动
                    } catch (ActivityNotFoundException e) {//没有能打开此链接的应用
                        e.printStackTrace();
                    }
                    // The activity closes whether or not an external app was found.
                    finish();//关闭当前activity
                    shouldOverride = false;
                }
                return shouldOverride;
            }
        });
        webView.setDownloadListener(new ExternalDownloadListener());
        // The path is built from getFilesDir(), so the page must already be written there before
        // this activity opens.
        webView.loadUrl("file:" + getFilesDir() + "/zhiFuBaoHtml.html");
    }
    //下载时交给外部应用打开链接，并关闭这个界面。
    private class ExternalDownloadListener implements DownloadListener {
        /**
         * @param url                下载链接地址
         * @param userAgent          用户代理，可以以此来判断下载的来源客户端
         * @param contentDisposition Content-Disposition，内容命名，可为空
         * @param mimeType           内容类型，可能为空
         * @param contentLength      内容长度
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Unlike the redirect path, this startActivity call has no catch for
            // ActivityNotFoundException.
            startActivity(intent);
            finish();//关闭当前界面
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is finishing.
        webView.destroy();
        super.onDestroy();
    }
}
