/*
 * Gives a screen an edge-to-edge window with a placeholder view, as tall as the status bar, above
 * its layout, and keeps ActivityStack in step with the screen's life. onCreate sets the window
 * flags and creates the placeholder. setContentView(int) then stacks the layout under it, and
 * onDestroy removes the entry that onCreate added. Subclasses must call super.onCreate before
 * setContentView.
 */
package com.zm.jinshimall.auxiliary.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zm.jinshimall.auxiliary.util.ActivityStack;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;

import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Activity 基类：内容延伸到状态栏下，顶部放一个状态栏高度的占位 View（可隐藏、可着色），
 * 并登记到 ActivityStack；另有宽松的 JSON 读取和金额格式化。
 */
public class BaseActivity extends AppCompatActivity {

    protected TitleBar titleBar;

    /**
     * 状态栏占位，isBaseBehaviorEnabled() 为 false 时为 null
     */
    private View statusBarView;

    /**
     * 返回 false 时不做状态栏处理，也不登记到 ActivityStack（如没有布局的启动页）
     */
    protected boolean isBaseBehaviorEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isBaseBehaviorEnabled()) {
            // onDestroy removes this entry under the same check, so an override of
            // isBaseBehaviorEnabled must give the same answer both times.
            ActivityStack.add(this, getClass());
            // Either branch lets the layout run under the status bar, and the placeholder created
            // below fills that strip so the page content is not covered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Created only here, so setContentView wraps the layout only when it runs after this
            // point.
            statusBarView = new View(this);
            statusBarView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (statusBarView == null) {
            super.setContentView(layoutResID);
            return;
        }
        // 竖直排列：状态栏占位在上，页面布局占满其余高度
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(statusBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        // attachToRoot true makes the inflated layout the second child. Only this int overload
        // wraps; setContentView(View) gets no placeholder.
        LayoutInflater.from(this).inflate(layoutResID, root, true);
        super.setContentView(root);
    }

    private int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the lookup finds nothing, the height is 0 and the placeholder takes no space.
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 显示/隐藏状态栏占位；View.GONE 时页面画到状态栏下面
     */
    public void setStatusBarViewVisibility(int visibility) {
        if (statusBarView != null) {
            statusBarView.setVisibility(visibility);
        }
    }

    /**
     * 状态栏占位的颜色，0 为透明
     */
    public void setStatusBarColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBaseBehaviorEnabled()) {
            ActivityStack.remove(this);
        }
    }

    /**
     * 缺少或为 null 时返回 ""
     */
    public String getJsonString(JSONObject json, String name) {
        return DateUtils.optString(json, name);
    }

    /**
     * 缺少或为 null 时返回 0
     */
    public int getJsonInt(JSONObject json, String name) {
        return DateUtils.optInt(json, name);
    }

    /**
     * 缺少或为 null 时返回 0
     */
    public double getJsonDouble(JSONObject json, String name) {
        return DateUtils.optDouble(json, name);
    }

    /**
     * 最多保留两位小数，如 12.375 → "12.38"，12 → "12.0"
     */
    public static String formatNumber(double value) {
        // Rounding is half-even, e.g. 0.125 → ".12" → 0.12 → "0.12". From 10^7 upward, Double's
        // string form is exponential, e.g. 10000000 → "1.0E7".
        DecimalFormat format = new DecimalFormat(".##");
        return "" + Double.valueOf(format.format(value));
    }
}
