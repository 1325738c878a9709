/*
 * Shows the user's orders in four tabs, each backed by its own fragment, and opens on the tab
 * whose index arrives in the "position" extra. Tab titles and fragments are added in the same
 * order, so index i in both lists describes one tab.
 */
package com.zm.jinshimall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.OnTabSelectListener;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity2;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabItem;

import java.util.ArrayList;

public class UserOrderActivity extends BaseActivity {

    private CommonTabLayout tabLayout;
    private int selectedPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        initTabs();
    }

    private void initTabs() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra or a null intent both leave the first tab selected.
            selectedPosition = intent.getIntExtra("position", 0);
        }

        tabLayout = (CommonTabLayout) findViewById(R.id.user_order_common_tab_layout);
        ArrayList<Fragment> fragments = new ArrayList<>();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // For example, if px2dip reports 360 for the screen width, 360 × 0.267 = 96.12, which is
        // truncated to an indicator width of 96.
        int indicatorWidth = (int) (ScreenUtils.px2dip(this, screenWidth) * 0.267f);
        tabLayout.setIndicatorWidth(indicatorWidth);

        ArrayList<TabEntity2> listTitle = new ArrayList<>();

        listTitle.add(new TabItem("全部订单"));
        listTitle.add(new TabItem("待提货"));
        listTitle.add(new TabItem("已退订"));
        listTitle.add(new TabItem("已取货"));

        // Three tabs reuse UserOrderAllFragment with status codes "0", "2" and "3", set before the
        // fragment loads; the pending-pickup tab uses UserOrderTakeDeliveryFragment instead.
        UserOrderAllFragment allFragment = new UserOrderAllFragment();
        allFragment.setOrderStatus("0");
        UserOrderTakeDeliveryFragment orderTakeDeliveryFragment = new UserOrderTakeDeliveryFragment();
        UserOrderAllFragment unsubscribedFragment = new UserOrderAllFragment();
        unsubscribedFragment.setOrderStatus("2");
        UserOrderAllFragment pickedUpFragment = new UserOrderAllFragment();
        pickedUpFragment.setOrderStatus("3");
        fragments.add(allFragment);
        fragments.add(orderTakeDeliveryFragment);
        fragments.add(unsubscribedFragment);
        fragments.add(pickedUpFragment);

        tabLayout.setTabData(listTitle, this, R.id.user_order_container_id, fragments);
        tabLayout.setCurrentTab(selectedPosition);
        // Every tab callback is empty; selection needs no extra work in this activity.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            @Override
            public void onTabReselect(int position) {

            }

            @Override
            public void onTabUnselect(int position) {

            }
        });
    }


}
