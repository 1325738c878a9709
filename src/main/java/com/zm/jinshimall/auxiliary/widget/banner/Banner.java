/*
 * Keeps a ViewPager, its dot row and an auto-advance timer in step. setAdapter must come first,
 * with data already set, and then setupIndicator with the same item count, since ViewPager ignores
 * setCurrentItem while its adapter has no pages. startAutoFling and stopAutoFling switch the
 * self-reposting timer on and off. count, shared by the page listener, the timer and middleOf,
 * maps every page to its item.
 */
package com.zm.jinshimall.auxiliary.widget.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Image banner: a ViewPager fed by an {@link AutoFlingPagerAdapter}, a row of dots at the bottom
 * centre that marks the current item, and a timer that flings to the next page every
 * FLING_INTERVAL ms while auto-fling is on. A touch holds the timer until the finger lifts.
 */
public class Banner extends RelativeLayout {
    private static final long FLING_INTERVAL = 3000;
    private static final int DOT_SELECTED_COLOR = 0xFFFFFFFF;
    private static final int DOT_NORMAL_COLOR = 0x80FFFFFF;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Item count from setupIndicator. It must equal the adapter's data size, or the dots and pages
     * fall out of step.
     */
    private int count;
    private boolean autoFling;

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // With auto-fling off or only one item, the runnable does not repost and the chain
            // stops.
            if (autoFling && count > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                postDelayed(this, FLING_INTERVAL);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, params);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (count > 0) {
                    selectDot(position % count);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Near either end of the repeated pages, jump back to the same item in the middle
                // so flinging never runs out of pages.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                    int position = viewPager.getCurrentItem();
                    // With 3 items and 300 pages, settling on page 2 or page 297 jumps without
                    // animation to page 152 or page 150, both in the middle, and the user sees the
                    // same item.
                    if (position < count || position >= viewPager.getAdapter().getCount() - count) {
                        viewPager.setCurrentItem(middleOf(position % count), false);
                    }
                }
            }
        });
    }

    public void setAdapter(AutoFlingPagerAdapter<?> adapter) {
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds one dot per item and shows item startIndex.
     *
     * @param count        the number of items (the adapter's data size)
     * @param marginBottom the gap in px between the dots and the banner's bottom edge
     * @param startIndex   the item shown first
     */
    public void setupIndicator(int count, int marginBottom, int startIndex) {
        this.count = count;
        indicatorLayout.removeAllViews();
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.bottomMargin = marginBottom;
        indicatorLayout.setLayoutParams(params);
        if (count <= 0) {
            return;
        }
        // Dots are 6dp circles with half a dot of margin on each side, e.g. 18 px at density 3
        // with 9 px margins, so neighbouring dots are 18 px apart.
        int dotSize = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            // Each dot gets its own GradientDrawable, which selectDot later recolours by casting
            // the background.
            dot.setBackgroundDrawable(drawable);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.leftMargin = dotSize / 2;
            dotParams.rightMargin = dotSize / 2;
            indicatorLayout.addView(dot, dotParams);
        }
        // A single item gets no dot row.
        indicatorLayout.setVisibility(count > 1 ? VISIBLE : GONE);
        // startIndex wraps, e.g. 4 with 3 items shows item 1 on page 151; a single item always
        // lands on page 0.
        int index = startIndex % count;
        viewPager.setCurrentItem(count > 1 ? middleOf(index) : index, false);
        selectDot(index);
    }

    public void startAutoFling() {
        autoFling = true;
        // Removing first keeps repeated starts from queueing two timers.
        removeCallbacks(flingRunnable);
        postDelayed(flingRunnable, FLING_INTERVAL);
    }

    public void stopAutoFling() {
        autoFling = false;
        removeCallbacks(flingRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches pass through untouched while auto-fling is off, and each release restarts the
        // full 3000 ms wait.
        if (autoFling) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(flingRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(flingRunnable);
                postDelayed(flingRunnable, FLING_INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The page in the middle of the repeated pages that shows item index. */
    private int middleOf(int index) {
        // With 3 items this is 3 × 50 + index, so index 1 gives page 151, far from both ends of
        // 300.
        return count * (AutoFlingPagerAdapter.LOOP_TIMES / 2) + index;
    }

    private void selectDot(int index) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Colours every dot: the selected one gets DOT_SELECTED_COLOR and the rest
            // DOT_NORMAL_COLOR, and an index past the last dot leaves all of them normal.
            GradientDrawable drawable = (GradientDrawable) indicatorLayout.getChildAt(i).getBackground();
            drawable.setColor(i == index ? DOT_SELECTED_COLOR : DOT_NORMAL_COLOR);
        }
    }
}
