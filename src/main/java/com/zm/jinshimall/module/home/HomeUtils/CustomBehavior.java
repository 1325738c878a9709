/*
 * Swaps its own OverScroller into the superclass's fling scroller by reflection so that the app
 * bar's fling can be stopped from here. On each nested pre-scroll it first cancels any fling still
 * running on that scroller. When a non-touch nested scroll arrives while the bar's offset is 0, it
 * stops the target's nested scroll, and only then lets the superclass consume dy. Only the
 * (Context, AttributeSet) constructor, which CoordinatorLayout uses for behaviors declared in
 * layout XML, installs the scroller. With the no-argument constructor scroller stays null and the
 * fling abort is skipped.
 */
package com.zm.jinshimall.module.home.HomeUtils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class CustomBehavior extends AppBarLayout.Behavior {

    private OverScroller scroller;

    public CustomBehavior() {
    }
    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    // 通过反射将自己定义的 scroller 设置到父类的父类的 mScroller 字段
    private void initScroller(Context context) {
        // The null check makes the swap happen once per instance, even if this method is called
        // again.
        if(scroller == null) {
            scroller = new OverScroller(context);
            try {
                // getClass() is the runtime class, so the lookup climbs two levels from whatever
                // class this instance is; in a subclass of this behavior it would land one level
                // lower.
                Class<?> headBehaviorCls = getClass().getSuperclass().getSuperclass();
                Field field = headBehaviorCls.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scroller);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // 先停止 AppBarLayout 自身仍在进行的惯性滑动
        if(scroller != null && scroller.computeScrollOffset()) {
                scroller.abortAnimation();
        }
        // 非触摸（惯性）滚动时，若 AppBarLayout 偏移量为 0，则停止 target View 的嵌套滚动
        if(type == ViewCompat.TYPE_NON_TOUCH
                && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    // 触摸事件交给父类处理
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleTouchEvent(parent, child, ev);
    }
    public boolean handleTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();
        return super.onTouchEvent(parent, child, ev);
    }
}
