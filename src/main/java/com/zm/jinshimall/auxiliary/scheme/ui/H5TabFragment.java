/*
 * Fragment wrapping an AdvancedWebView that loads the "url" argument when its view is created and
 * destroys the web view along with that view.
 */
package com.zm.jinshimall.auxiliary.scheme.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.others.AdvancedWebView;

/**
 * 主页 tab 里的 H5 页面：打开参数 "url"
 */
public class H5TabFragment extends Fragment {

    private AdvancedWebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_h5_tab, container, false);
        webView = (AdvancedWebView) view.findViewById(R.id.h5_tab_web);
        // No arguments, or an empty url, leave a blank web view.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    /**
     * Returns null until onCreateView runs. After onDestroyView it still returns the destroyed
     * view until the next onCreateView.
     */
    public AdvancedWebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
