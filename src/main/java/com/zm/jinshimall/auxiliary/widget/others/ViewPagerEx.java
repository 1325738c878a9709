/*
 * While scrollable is false, both touch hooks return false without consulting ViewPager. The pager
 * then neither intercepts drags from its pages nor handles touches itself.
 */
package com.zm.jinshimall.auxiliary.widget.others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages can then only be changed from code.
 */
public class ViewPagerEx extends ViewPager {
    private boolean scrollable = true;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so ViewPager's own handling is skipped entirely, not just its result.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
