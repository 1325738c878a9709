/*
 * Hosts the chart tabs of one product: a sliding tab bar over a pager that cannot be swiped, with
 * one page per entry in titles. The view is inflated once and kept in rootView, so later
 * onCreateView calls return the same pager and tabs. Page 0 is a MinuteHourFragment and page 1 a
 * LightFragment. Pages 2 to 6 are KLineFragments whose period code comes from periodCodeAt. Every
 * page gets the extra_type_code argument as its product key.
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
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.lightView.LightFragment;
import com.zm.jinshimall.auxiliary.widget.minute_hour.fragment.MinuteHourFragment;
import com.zm.jinshimall.auxiliary.widget.others.ViewPagerEx;
import com.zm.jinshimall.auxiliary.widget.tablayout.SlidingTabLayout;

public class KLineRegionFragment extends BaseFragment {
    private String typeCode;
    private SlidingTabLayout tabLayout;
    private ViewPagerEx viewPager;
    /**
     * Order must match the cases in getItem and periodCodeAt; getCount and the page titles come
     * straight from this array.
     */
    private String[] titles = {"分时", "闪电图", "日线", "5分", "15分", "30分", "60分"};
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_kline_region, container, false);
            setupViewPager();
        }
        return rootView;
    }

    private void setupViewPager() {
        // Arguments must be set before the first onCreateView, or this call throws.
        typeCode = getArguments().getString("extra_type_code");
        viewPager = (ViewPagerEx) rootView.findViewById(R.id.viewPager);
        viewPager.setScrollable(false);

        // Divides the screen width, after px2dip, by 5.5 so about five and a half tabs show at
        // once; if px2dip gives 360, each tab is 65.
        int tabWidth =  (int) ((float) ScreenUtils.px2dip(getContext(), ScreenUtils.getScreenWidth(getContext()))/5.5);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabWidth(tabWidth);
        tabLayout.setIndicatorWidth(tabWidth);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        bundle.putString("productId", typeCode);
                        fragment = new MinuteHourFragment();
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        // LightFragment reads the code under typeCode, while the other pages read
                        // it under productId.
                        bundle.putString("typeCode", typeCode);
                        fragment = new LightFragment();
                        fragment.setArguments(bundle);
                        break;
                    default:
                        bundle.putString("type", periodCodeAt(position));
                        bundle.putString("productId", KLineRegionFragment.this.typeCode);
                        fragment = new KLineFragment();
                        fragment.setArguments(bundle);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Traced: position 2 gives "6", positions 3 to 6 give "2" to "5". Positions 0 and 1 would give
     * "1" and "2", though getItem never asks for them.
     */
    private String periodCodeAt(int position) {
        String code = "";
        switch (position) {
            case 0:
            case 1:
                // Addition runs left to right, so position + 1 is summed as ints before string
                // conversion: 1 gives "2", not "11".
                code = position + 1 + "";
                break;
            case 2:
                code = "6";
                break;
            default:
                code = position - 1 + "";
                break;
        }
        return code;
    }
}
