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
     * Returning false means the pager never takes touch events from its children, whatever
     * slideEnabled is set to.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    public void setSlide(boolean slideEnabled) {
        this.slideEnabled=slideEnabled;
    }
}
