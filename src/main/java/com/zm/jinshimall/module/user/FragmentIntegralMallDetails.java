/*
 * Shows one type of coin history in a list. The first onCreateView inflates the layout, binds an
 * adapter to the shared details list and starts the load. The coinDetailsUrl reply is parsed into
 * IntegralMallDetails rows that replace the list's contents, and the empty view follows the list's
 * size after every reply. setType has to be called before the view is created, because both the
 * adapter and the request read type at that point.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.module.user.adapter.IntegralMallDetailsAdapter;
import com.zm.jinshimall.module.user.entity.IntegralMallDetails;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币明细: type 1 金币获取, type 2 金币兑换。
 */
public class FragmentIntegralMallDetails extends BaseFragment {
    /**
     * Kept across view destruction, so a later onCreateView returns the same view and does not
     * send the request again.
     */
    private View rootView;
    private View emptyView;
    private IntegralMallDetailsAdapter adapter;
    /**
     * The same list object the adapter holds; it is cleared and refilled in place rather than
     * replaced, so notifyDataSetChanged sees the new rows.
     */
    private List<IntegralMallDetails> details = new ArrayList<>();
    private int type = 1;

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_integral_mall_details, null);
            emptyView = rootView.findViewById(R.id.rl_mall_details_noMessage);
            ListView listView = (ListView) rootView.findViewById(R.id.lv_mall_details);
            adapter = new IntegralMallDetailsAdapter(getActivity(), details, R.layout.fragment_integral_mall_details_item);
            adapter.type = type;
            listView.setAdapter(adapter);
            loadDetails();
        }
        return rootView;
    }

    private void loadDetails() {
        // key and deviceId both carry the channel id, and token carries its encoded form; userId
        // comes from the stored user.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                .add("deviceId", AppDataStore.getChannelId(rootView.getContext()))
                .add("userId", "" + UserPreferences.getUser(rootView.getContext()).userId)
                .add("type", "" + type)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.coinDetailsUrl, params, getActivity(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    // Cleared only after the data array was found, so a reply without data leaves
                    // the earlier rows in place.
                    details.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        IntegralMallDetails detail = new IntegralMallDetails();
                        detail.gold = DateUtils.optInt(obj, "coin");
                        detail.desc = DateUtils.optString(obj, "desc");
                        detail.time = DateUtils.optString(obj, "time");
                        details.add(detail);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parse errors too, so an unreadable reply with no earlier rows still
                // shows the empty view.
                emptyView.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure2(String code, String msg) {
                // A failed request keeps any rows already shown and shows the empty view only when
                // there are none.
                emptyView.setVisibility(details.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
