package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for VerticalViewPager (fr.castorflex.android.verticalviewpager.VerticalViewPager): a ViewPager whose
 * pages are stacked and swiped vertically. It is the support ViewPager with each page moved from its horizontal slot
 * to the vertical one, and touch events handed to the pager with x and y swapped, so an up-swipe goes to the next page.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        // The library's pager is its own ViewGroup with its own vertical paging code; this one
        // reuses the support ViewPager.
        super(context, attrs);
        // The library's pager shows over-scroll glow at its top and bottom edges; here the glow is
        // turned off, so none shows.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position: 0 = current page, 1 = next, -1 = previous
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    /** 交换触摸事件的 x 与 y，竖向滑动即被当作横向滑动处理 */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = height > 0 ? ev.getY() / height * width : ev.getY();
        float newY = width > 0 ? ev.getX() / width * height : ev.getX();
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);   // 还原给子视图
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
