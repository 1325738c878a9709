/*
 * Lists live sessions for the user in the public userId field in a pull-to-refresh RecyclerView
 * and opens a detail screen on tap. onCreateView inflates the layout once, wires the views and
 * issues the first load. After that, loads come only from a pull, each delayed by two seconds.
 * loadLiveList parses the response into a fresh list, swaps it into liveList, which the adapter
 * shares, and then stops the refresh spinner.
 */
package com.zm.jinshimall.module.live;

import network.RequestParams;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.module.live.adapter.LiveAdapter;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalystLiveListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent as the request's userId. Set it before onCreateView triggers the first load, or it goes
     * out as "0".
     */
    public int userId;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LiveAdapter adapter;
    private List<LiveEntity> liveList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is recreated, so inflation, wiring and the initial load
        // happen only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_analyst_live, null);
            initViews();
            loadLiveList();
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_fragment_analyst_live);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_fragment_analyst_live);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        // The adapter holds this same list, so loadLiveList updates it in place and never replaces
        // it.
        liveList = new ArrayList<>();

        adapter = new LiveAdapter(rootView.getContext(), liveList, R.layout.fragment_live_item);
        adapter.setShowUserName(false);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(rootView.getContext(), LiveDetailsActivity.class);
                // The entity itself is passed, so LiveEntity must be Serializable.
                intent.putExtra("LiveEntity", liveList.get(position));
                startActivity(intent);
            }
        });
    }

    public void loadLiveList() {
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(rootView.getContext()))
                .add("token", AppDataStore.getEncodedChannelId(rootView.getContext()))
                .add("userId", "" + userId)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.chatRoomListUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // An empty data array keeps the current items on screen. A missing one throws
                    // and is caught, with the same effect.
                    if (array != null && array.length() > 0) {
                        // Items are built in a separate list first, so a JSONException partway
                        // through the array leaves liveList untouched rather than half filled.
                        List<LiveEntity> liveEntityList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            LiveEntity liveEntity = new LiveEntity();
                            liveEntity.liveId = optInt(object, "liveId");
                            liveEntity.userName = object.getString("userName");
                            // Start and end times are reformatted by
                            // LiveTimeUtils.formatHourMinute. userName, picture and both times are
                            // required, and any missing one drops the whole response.
                            liveEntity.startTime = LiveTimeUtils.formatHourMinute(object.getString("startTime"));
                            liveEntity.endTime = LiveTimeUtils.formatHourMinute(object.getString("endTime"));
                            liveEntity.picture = object.getString("picture");
                            liveEntity.state = optInt(object, "state");
                            liveEntity.userId = optInt(object, "userId");

                            liveEntityList.add(liveEntity);
                        }

                        liveList.clear();
                        liveList.addAll(liveEntityList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after a parsed response and after an unparsable one alike, so the
                // spinner stops in both cases.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure2(String errorCode, String errorInfo) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Returns -1 when the key is missing or null or its value can't be read as an int. {"state":
     * 5} gives 5, {"state": null} gives -1, and {"state": "x"} throws inside and gives -1.
     */
    private int optInt(JSONObject jsonObject, String key) {
        int value = -1;
        try {
            if (!jsonObject.isNull(key)) {
                value = jsonObject.getInt(key);
            }
        } catch (Exception e) {

        }
        return value;
    }

    @Override
    public void onRefresh() {
        // The reload waits 2000 ms on a Handler for the calling thread, so the spinner shows for
        // at least that long. Each pull posts another load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLiveList();
            }
        }, 2000);
    }
}
