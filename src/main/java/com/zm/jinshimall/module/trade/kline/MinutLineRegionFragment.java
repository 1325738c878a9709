/*
 * Shows only the minute chart for one product in a one-page pager that cannot be swiped. The view
 * is inflated once and cached in rootView, and its single MinuteHourFragment receives the
 * extra_type_code argument under productId.
 */
package com.zm.jinshimall.module.trade.kline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseFragment;
import com.zm.jinshimall.auxiliary.widget.minute_hour.fragment.MinuteHourFragment;
import com.zm.jinshimall.auxiliary.widget.others.ViewPagerEx;

public class MinutLineRegionFragment extends BaseFragment {
    private String productId;
    private ViewPagerEx viewPager;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_minute_line_region, container, false);
            setupViewPager();
        }
        return rootView;
    }

    private void setupViewPager() {
        // Arguments must be set before the first onCreateView, or this call throws.
        productId = getArguments().getString("extra_type_code");
        viewPager = (ViewPagerEx) rootView.findViewById(R.id.minute_viewPager);
        viewPager.setScrollable(false);
        // Built on the child fragment manager, so the page belongs to this fragment rather than to
        // the activity.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                // With getCount at 1, only position 0 is ever requested; any other position would
                // return null.
                switch (position) {
                    case 0:
                        bundle.putString("productId", productId);
                        fragment = new MinuteHourFragment();
                        fragment.setArguments(bundle);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }
}
