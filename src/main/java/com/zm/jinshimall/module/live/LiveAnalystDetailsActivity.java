/*
 * Shows an analyst's profile screen: it reads a user id from the launch intent, builds two tabs
 * whose fragments receive that id, then requests the user's info from the server and fills in the
 * avatar and name when the reply arrives. The id must be read before the tabs are built, because
 * each fragment gets its copy when it is created. The views must be bound before the request,
 * because its callback writes into them.
 */
package com.zm.jinshimall.module.live;

import network.RequestParams;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity2;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAnalystDetailsActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    private ImageView analystIcon;
    private TextView analystName;
    private int analystId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_analyst_details);
        // -1 is the fallback when the launcher passed no "userId". In that case loadAnalystInfo
        // skips the request, while the tab fragments still receive -1.
        analystId = getIntent().getIntExtra("userId",-1);
        initViews();
        initTabs();
        loadAnalystInfo();
    }

    private void initViews() {
        analystIcon = (ImageView) findViewById(R.id.live_analyst_icon);
        analystName = (TextView) findViewById(R.id.live_analyst_name);
    }

    public void loadAnalystInfo(){
        if(analystId == -1) return;
        RequestParams params = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("loginId",""+analystId)
                .build();
        // The reply is read as JSON with a "data" object holding "avatarPic" and "userName". A
        // parse error is only logged and leaves the views at their layout defaults, and a failed
        // request changes nothing.
        HttpClientManager.getInstance().sendRequest(ApiUrls.userInfoUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rootJson = new JSONObject(result);
                    JSONObject data = rootJson.getJSONObject("data");
                    if(data!=null){
                        ImageLoader.loadCircleAvatar(data.getString("avatarPic"),analystIcon,
                                R.mipmap.user_icon_write);
                        analystName.setText(data.getString("userName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMessage) { }
        });
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.live_analyst_tab);
        ArrayList<TabEntity2> tabEntities = new ArrayList<>();
        tabEntities.add(new TabItem("优质内容"));
        tabEntities.add(new TabItem("直播"));

        ArrayList<Fragment> fragments = new ArrayList<>();
        AnalystPageListFragment analystPageListFragment = new AnalystPageListFragment();
        // The id is set directly on the fragment's field before the fragment is handed to the tab
        // layout, so it is in place when the layout attaches the fragment.
        analystPageListFragment.userId = analystId;
        fragments.add(analystPageListFragment);

        AnalystLiveListFragment analystLiveListFragment = new AnalystLiveListFragment();
        analystLiveListFragment.userId = analystId;
        fragments.add(analystLiveListFragment);

        // Titles and fragments are paired by list index, so both lists must stay the same length
        // and in the same order. Fragments are placed in the container view, and the screen opens
        // on tab 0.
        tabLayout.setTabData(tabEntities, this, R.id.fragment_live_analyst_container_id, fragments);
        tabLayout.setCurrentTab(0);

    }
}
