/*
 * Shows live sessions in a pull-to-refresh RecyclerView, opens a detail screen on tap, and tells
 * the host MainActivity that tab 0 is current when the view is first built or shown again. Unlike
 * the analyst list, it sends no userId and keeps start and end times as received. It reloads in
 * onStart and two seconds after each pull. loadLiveList swaps parsed items into liveList, which
 * the adapter shares, and stops the spinner after each response.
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
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.live.adapter.LiveAdapter;
import com.zm.jinshimall.module.live.entity.LiveEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLive extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LiveAdapter adapter;
    private List<LiveEntity> liveList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation, so inflation, wiring and the first onTabChanged call
        // happen once, while loading happens in onStart. The host must be a MainActivity, because
        // getActivity() is cast to it here and in onHiddenChanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_live, null);
            initViews();
            ((MainActivity) getActivity()).onTabChanged(0);
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_fragment_live);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rlv_fragment_live);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds this same list, so loads update it in place and then notify the
        // adapter.
        liveList = new ArrayList<>();

        adapter = new LiveAdapter(getActivity(), liveList, R.layout.fragment_live_item);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), LiveDetailsActivity.class);
                // The entity goes under the extra key "LiveEntity", the same key the analyst list
                // uses.
                intent.putExtra("LiveEntity", liveList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible again re-announces tab 0. Becoming hidden does nothing.
        if (!hidden) {
            ((MainActivity) getActivity()).onTabChanged(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads, so returning to this screen refreshes the list without a pull.
        loadLiveList();
    }

    public void loadLiveList() {
        // Only key and token are sent, with no userId, unlike the analyst list.
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getContext()))
                .add("token", AppDataStore.getEncodedChannelId(getContext()))
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.chatRoomListUrl, params,  null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("data");
                    // An empty array keeps the current items. A missing array or field throws and
                    // is caught, and the items are kept then too, because new ones are built in a
                    // separate list first.
                    if (array != null && array.length() > 0) {
                        List<LiveEntity> liveEntityList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            LiveEntity liveEntity = new LiveEntity();
                            liveEntity.liveId = optInt(object, "liveId");
                            liveEntity.userName = object.getString("userName");
                            // Times are stored exactly as the server sends them, with no
                            // formatting.
                            liveEntity.startTime = object.getString("startTime");
                            liveEntity.endTime = object.getString("endTime");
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
                // spinner stops either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure2(String errorCode, String errorInfo) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Same fallback as the analyst list: -1 for a missing, null or non-int value, so {"liveId": 7}
     * gives 7 and a missing liveId gives -1.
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
        // Waits 2000 ms before reloading. A pull while onStart's load is still pending starts a
        // second request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLiveList();
            }
        }, 2000);
    }
}
