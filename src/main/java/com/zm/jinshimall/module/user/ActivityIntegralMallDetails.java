/*
 * Shows two tabs, each hosting a FragmentIntegralMallDetails inside the
 * fragment_home_trade_container_id container, the first with setType(1) and the second with
 * setType(2). Labels and fragments are paired by position, so the two lists must keep the same
 * order and length. Tab 0 is selected when the screen opens, and each fragment has its type set
 * before it is handed to the tab layout.
 */
package com.zm.jinshimall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;

import java.util.ArrayList;

public class ActivityIntegralMallDetails extends BaseActivity {
    CommonTabLayout tabLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall_details);
        tabLayout = (CommonTabLayout) findViewById(R.id.mall_details_common_tab_layout);
        ArrayList<TabEntity> tabItems = new ArrayList<>();
        tabItems.add(new TabItem("金币获取"));
        tabItems.add(new TabItem("金币兑换"));

        ArrayList<Fragment> fragments = new ArrayList<>();
        FragmentIntegralMallDetails earnedFragment = new FragmentIntegralMallDetails();
        earnedFragment.setType(1);
        FragmentIntegralMallDetails exchangedFragment = new FragmentIntegralMallDetails();
        exchangedFragment.setType(2);
        fragments.add(earnedFragment);
        fragments.add(exchangedFragment);
        tabLayout.setTabData(tabItems, this, R.id.fragment_home_trade_container_id, fragments);
        tabLayout.setCurrentTab(0);
    }
}
