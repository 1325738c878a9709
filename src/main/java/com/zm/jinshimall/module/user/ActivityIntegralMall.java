/*
 * Shows the user's coin balance and a list of items that can be exchanged for coins. Two
 * independent form requests fill these, and both run on create, on swipe-to-refresh and when a
 * matching EventBus string arrives. loadUserCoin writes the balance into the static coinBalance
 * and the number view. loadMallList keeps only entries with state 1 and replaces the contents of
 * mallList before notifying the adapter. Whichever callback finishes stops the refresh spinner,
 * and initViews must run before the loads because both callbacks use the views and adapter it
 * creates.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;
import com.zm.jinshimall.module.user.adapter.IntegralMallAdapter;
import com.zm.jinshimall.module.user.entity.IntegralMall;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityIntegralMall extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    TextView numberView, knowGoldView;
    View detailsView;
    SwipeRefreshLayout refreshLayout;
    ListView listView;

    IntegralMallAdapter adapter;
    List<IntegralMall> mallList;
    /**
     * Static, so it outlives this activity and is readable without an instance. It holds the last
     * balance parsed in loadUserCoin and keeps its old value when a later response fails to parse.
     */
    public static int coinBalance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);
        initViews();
        loadUserCoin();
        loadMallList();
        // While registered, EventBus hands posted String events to onEventMainThread. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.mall_titlebar);
        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ActivityIntegralMallDetails.class));
            }
        });

        numberView = (TextView) findViewById(R.id.tv_integral_mall_number);
        knowGoldView = (TextView) findViewById(R.id.tv_integral_mall_know_gold);
        detailsView = findViewById(R.id.ll_integral_mall_details);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_integral_mall);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(200);//设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (ListView) findViewById(R.id.lv_integral_mall);
        mallList = new ArrayList<>();
        // After being passed here, mallList is only changed in place (clear, then addAll) and
        // never reassigned.
        adapter = new IntegralMallAdapter(this, mallList, R.layout.activity_integral_mall_item);
        listView.setAdapter(adapter);
        knowGoldView.setOnClickListener(this);
        detailsView.setOnClickListener(this);
    }


    private void loadMallList() {
        // The key and deviceId fields both carry the channel id, and token carries its encoded
        // form. No user id is sent here, unlike loadUserCoin.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.tradeProdsUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray != null) {
                        List<IntegralMall> entities = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Entries whose state is not 1 are dropped. For example, of three
                            // entries with states 1, 0 and 1, only the first and third are kept,
                            // in the server's order.
                            int state = getJsonInt(obj, "state");
                            if (state == 1) {
                                IntegralMall mall = new IntegralMall();
                                // The JSON fields map to entity fields under other names: price
                                // goes to ticket, couponPrice to price, coin to gold and soldNum
                                // to people.
                                mall.ticket = getJsonDouble(obj, "price");
                                mall.name = getJsonString(obj, "productName");
                                mall.id = getJsonInt(obj, "coinCouponId");
                                mall.activityCode = getJsonString(obj, "activityCode");
                                mall.buyNum = getJsonInt(obj, "buyNum");
                                mall.gold = getJsonInt(obj, "coin");
                                mall.price = getJsonDouble(obj, "couponPrice");
                                mall.people = getJsonInt(obj, "soldNum");
                                entities.add(mall);
                            }
                        }
                        // The list is replaced only after every entry has parsed. A JSONException
                        // partway through leaves the previous list on screen.
                        mallList.clear();
                        mallList.addAll(entities);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // A parse error goes through the failure path with no error code, which stops
                    // the spinner and shows the message as a toast.
                    onFailure2("", "解析金币出错");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * 可用金币
     */
    private void loadUserCoin() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("userId", "" + UserPreferences.getUser(getApplicationContext()).userId)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.userCoinUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The balance is the integer at data.coin, so {"data":{"coin":120}} shows 120.
                    // If that path is missing, the view shows "- -" but coinBalance keeps its
                    // previous value.
                    coinBalance = new JSONObject(response).getJSONObject("data").getInt("coin");
                    numberView.setText("" + coinBalance);
                } catch (JSONException e) {
                    e.printStackTrace();
                    numberView.setText("- -");
                }
                // The spinner is stopped whether parsing worked or not.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure2(String errorCode, String msg) {
                refreshLayout.setRefreshing(false);
                numberView.setText("- -");
            }
        });
    }

    /**
     * Both loads run again when the literal contains msg, for example when msg is exactly
     * IntegralMallDialog.
     */
    public void onEventMainThread(String msg) {
        if ("IntegralMallDialog".contains(msg)) {
            loadUserCoin();
            loadMallList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The details row opens the same screen as the title bar's right text. The know-gold text
        // opens ApiUrls.goldNoteHtmlUrl through SchemeRouter.
        switch (v.getId()) {
            case R.id.tv_integral_mall_know_gold:
                SchemeRouter.openScheme(v.getContext(), ApiUrls.goldNoteHtmlUrl);
                break;
            case R.id.ll_integral_mall_details:
                startActivity(new Intent(getApplicationContext(), ActivityIntegralMallDetails.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Posting through detailsView runs the reload on the UI thread 1500 ms after the pull. The
        // spinner stays on until one of the two callbacks clears it.
        detailsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUserCoin();
                loadMallList();
            }
        }, 1500);
    }
}
