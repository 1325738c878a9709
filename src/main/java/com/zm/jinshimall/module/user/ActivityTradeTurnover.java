/*
 * Lists the user's fund-flow records, twenty per page, in a pull-to-refresh, load-more list that
 * uses the same paging scheme as the message screen. pageIndex is the cursor: refresh resets it to
 * 1 after 2000 ms, and load-more raises it after 1000 ms. A parse error or failed request on a
 * later page lowers it again. Requests go through sendRequestShowingErrors and identify the user
 * by mobile number, not user id. Page 1 replaces the list, later pages append, and the empty view
 * is toggled after each parsed response.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.refresh.RefreshViewHolder;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.user.adapter.RTradeTurnoverAdapter;
import com.zm.jinshimall.module.user.entity.TradeTurnoverEntity;
import com.zm.jinshimall.module.user.utils.MyRecyclerView;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTradeTurnover extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RTradeTurnoverAdapter adapter;
    private List<TradeTurnoverEntity> trades;
    private MyRecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private View emptyView;
    /**
     * The 1-based page of 20 records. Rollbacks only run when it is above 1, so it never drops
     * below 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_turnover_activity);
        initViews();
        loadTrades();
    }


    private void initViews() {
        emptyView = findViewById(R.id.rl_trade_turnover_noMessage);
        recyclerView = (MyRecyclerView) findViewById(R.id.rlv_trade_turnover_system);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.define_bga_refresh);
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new RefreshViewHolder(this, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        trades = new ArrayList<>();
        adapter = new RTradeTurnoverAdapter(this, trades, R.layout.activity_trade_turnover_item);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses between the list and rl_trade_turnover_noMessage from trades.size() alone, so it
     * must run after the list changes.
     */
    private void updateEmptyState() {
        if (trades.size() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadTrades() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("mobileNum", UserPreferences.getUser(getApplicationContext()).mobileNum + "")
                .add("pageIndex", "" + pageIndex)
                .add("pageSize", "" + 20)
                .build();
        HttpClientManager.getInstance().sendRequestShowingErrors(ApiUrls.fundFlowUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("data");
                    List<TradeTurnoverEntity> entities = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            TradeTurnoverEntity turnoverEntity = new TradeTurnoverEntity();
                            // addTime is shortened with DateUtils.formatShortDate. The other four
                            // fields, money included, are copied as strings, so no numeric parsing
                            // happens here.
                            turnoverEntity.date = DateUtils.formatShortDate(obj.getString("addTime"));
                            turnoverEntity.priceType = obj.getString("orderTypeStr");
                            turnoverEntity.price = obj.getString("money");
                            turnoverEntity.turnoverNub = obj.getString("orderNumber");
                            turnoverEntity.proDesc = obj.getString("proDesc");
                            entities.add(turnoverEntity);
                        }
                        // Page 1 drops earlier rows first, so a refresh shows only that page. A
                        // load-more at pageIndex 2 appends the second group of 20.
                        if (pageIndex == 1) {
                            trades.clear();
                        }
                        trades.addAll(entities);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page shows the end-of-list toast and leaves pageIndex as
                        // it is. An empty page 1 keeps the rows already in trades.
                        if (pageIndex != 1) {
                            ToastUtils.show("您已加载至最后");
                        }
                    }
                    updateEmptyState();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the counter drops back, for example from 3 to 2, so the
                    // next load-more requests page 3 again. Page 1 stays at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
                refreshLayout.c();
            }

            @Override
            public void onFailure2(String errorCode, String msg) {
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.c();
            }
        }, true);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // pageIndex is reset inside the delayed task, 2000 ms after the pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadTrades();
            }
        }, 2000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is raised by one 1000 ms after the gesture, and true is returned at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex++;
                loadTrades();
            }
        }, 1000);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under this activity, the same object that loadTrades passes
        // with its request.
        HttpClientManager.cancelRequests(this);
    }
}
