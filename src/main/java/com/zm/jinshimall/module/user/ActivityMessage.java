/*
 * Shows the user's messages in a pull-to-refresh, load-more list backed by a single paged request.
 * pageNo is the shared cursor: pull-to-refresh resets it to 1 and load-more raises it, each after
 * a delay, and loadMessages lowers it again on failure or on an empty later page. Page 1 replaces
 * the list and later pages append to it, and after each parsed response either the list or the
 * empty view is shown. The activity is passed with each request and to cancelRequests in
 * onDestroy.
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
import com.zm.jinshimall.module.user.adapter.RSystemMessageAdapter;
import com.zm.jinshimall.module.user.entity.Messages;
import com.zm.jinshimall.module.user.utils.MyRecyclerView;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMessage extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RSystemMessageAdapter adapter;
    private List<Messages> messages;
    private MyRecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private View emptyView;
    /**
     * The 1-based page of 20 messages last requested. Rollbacks only run when it is above 1, so it
     * never drops below 1.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_message);
        initViews();
        loadMessages();
    }

    private void initViews() {
        emptyView = findViewById(R.id.rl_mine_message_noMessage);
        recyclerView = (MyRecyclerView) findViewById(R.id.rlv_mine_message_system);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.define_bga_refresh);
        refreshLayout.setDelegate(this);
        refreshLayout.setRefreshViewHolder(new RefreshViewHolder(this, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messages = new ArrayList<>();
        adapter = new RSystemMessageAdapter(this, messages, R.layout.fragment_mine_message_system_item);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses between the list and the no-message view from messages.size() alone, so it must run
     * after the list has been updated.
     */
    private void updateEmptyState() {
        if (messages.size() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadMessages() {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("userId", "" + UserPreferences.getUser(getApplicationContext()).userId)
                .add("pageNo", "" + pageNo)
                .add("pageSize", "" + 20)
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.msgListUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("data");
                    List<Messages> entities = new ArrayList<>();
                    // An empty page 1 empties the list. Beyond page 1, an empty page means
                    // the end was reached and the user is told. pageNo is lowered again in that
                    // case, so a further load-more asks for the same page.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Messages entity = new Messages();
                            // createTime is reformatted through DateUtils.formatDateTime, and
                            // content becomes the message text. A missing key throws and drops the
                            // whole page.
                            entity.time = DateUtils.formatDateTime(obj.getString("createTime"));
                            entity.message = obj.getString("content");
                            entities.add(entity);
                        }
                        // For example, a pull-to-refresh sets pageNo to 1, so the new entries
                        // replace the list. A load-more at pageNo 3 appends its entries after the
                        // existing ones.
                        if (pageNo == 1) {
                            messages.clear();
                        }
                        messages.addAll(entities);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (pageNo != 1) {
                            ToastUtils.show("您已加载至最后");
                            pageNo--;
                        } else {
                            messages.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Not reached on a parse error, so the visible view stays as it was.
                    updateEmptyState();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error counts as a failed page. pageNo drops back, for example from 4
                    // to 3, so the next load-more asks for 4 again.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                }
                refreshLayout.c();
            }

            @Override
            public void onFailure2(String errorCode, String msg) {
                // The same rollback as a parse error. Page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                refreshLayout.c();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClientManager.cancelRequests(this);
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The reset to page 1 happens inside the delayed task, 2000 ms after the pull, so a
        // load-more that starts in between still sees the old pageNo.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo = 1;
                loadMessages();
            }
        }, 2000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The increment and request wait for the 1000 ms delay, while the method returns true
        // straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNo++;
                loadMessages();
            }
        }, 1000);
        return true;
    }
}
