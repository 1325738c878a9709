/*
 * Fragment counterpart of BaseActivity's helpers: the JSON getters forward to DateUtils.optString,
 * optInt and optDouble, and formatNumber reuses BaseActivity's two-decimal formatting, so results
 * match those in activities.
 */
package com.zm.jinshimall.auxiliary.base;

import android.support.v4.app.Fragment;

import com.zm.jinshimall.auxiliary.util.DateUtils;

import org.json.JSONObject;

/**
 * Fragment 基类：宽松的 JSON 读取和金额格式化（与 BaseActivity 相同）
 */
public class BaseFragment extends Fragment {

    public String getJsonString(JSONObject json, String name) {
        return DateUtils.optString(json, name);
    }

    public int getJsonInt(JSONObject json, String name) {
        return DateUtils.optInt(json, name);
    }

    public double getJsonDouble(JSONObject json, String name) {
        return DateUtils.optDouble(json, name);
    }

    public String formatNumber(double value) {
        return BaseActivity.formatNumber(value);
    }
}
