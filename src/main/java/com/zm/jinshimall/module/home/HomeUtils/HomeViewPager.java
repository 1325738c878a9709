package com.zm.jinshimall.module.home.HomeUtils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class HomeViewPager extends ViewPager {

    private boolean slideEnabled =false;

    public HomeViewPager(Context context) {
        super(context);
    }

    /**
     * While slideEnabled is false the pager neither takes touch events from its children nor
     * swipes between pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }

    public void setSlide(boolean slideEnabled) {
        this.slideEnabled=slideEnabled;
    }
}
