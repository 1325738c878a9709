/*
 * Scrollable tab strip kept in step with a ViewPager. setViewPager registers a page listener and
 * builds one padded TextView per adapter page, so the adapter must be set on the pager first.
 * onPageScrolled stores the page position and offset and redraws, letting dispatchDraw slide the
 * indicator between two tabs. onPageSelected recolours the titles and smooth-scrolls the chosen
 * tab toward the middle. A tap only calls setCurrentItem; the state then comes back through the
 * listener.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrolling tab strip bound to a ViewPager: one tab per page, titled by the adapter's
 * getPageTitle. A tap on a tab shows its page; the indicator follows the pager while it scrolls
 * and the selected tab is scrolled to the middle of the strip.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xFFE6423F;
    private static final int NORMAL_COLOR = 0xFF333333;

    private LinearLayout tabsContainer;
    private Paint indicatorPaint;
    /**
     * Pixels per dp, used to turn dp sizes into px.
     */
    private float density;
    // Both in px; 0 means as wide as the title (tab) needs.
    private int tabWidth;
    private float indicatorWidth;
    private ViewPager viewPager;
    private int currentTab;
    /**
     * Fraction from 0 to 1 of the way from currentTab to the next tab, as given by onPageScrolled.
     */
    private float currentOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the full width when the tabs together are narrower than the
        // strip.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** The width of every tab in dp. */
    public void setTabWidth(int widthDp) {
        // Converted once and re-applied to tabs already built; e.g. 80 dp at density 2 gives 160
        // px.
        tabWidth = (int) (widthDp * density);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    /** The indicator width in dp. */
    public void setIndicatorWidth(int widthDp) {
        indicatorWidth = widthDp * density;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left of the drag, so currentTab follows the pager
                // during a swipe.
                currentTab = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                currentOffset = 0;
                updateTabStyles(position);
                scrollToTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tabs are built from the adapter only here, once per call.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 10 dp of side padding, e.g. 30 px at density 3, spaces the titles when tabs wrap
            // their content.
            int padding = (int) (10 * density);
            tabView.setPadding(padding, 0, padding, 0);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip changes no state itself; the pager's listener callbacks do.
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tabView, tabLayoutParams());
        }
        // Starts on the pager's current page; the strip is not scrolled to it here.
        currentTab = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles(currentTab);
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // Fixed width when tabWidth is set, otherwise each tab wraps its title and padding.
        return new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void updateTabStyles(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scroll x that centres the tab, e.g. a tab at left 600 and 200 wide in a 1000 px
            // strip gives 600 - 400 = 200.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Null when currentTab is outside the tabs, e.g. before any tabs exist.
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // While the pager scrolls, the indicator slides between the two tabs.
        float left = tab.getLeft();
        float right = tab.getRight();
        View nextTab = tabsContainer.getChildAt(currentTab + 1);
        if (nextTab != null && currentOffset > 0) {
            // Linear blend, e.g. tab lefts 0 and 200 at offset 0.25 give left 50; right blends the
            // same way, so the span also changes size when the tabs differ in width.
            left += (nextTab.getLeft() - left) * currentOffset;
            right += (nextTab.getRight() - right) * currentOffset;
        }
        // Centred on the blended span and capped by it when indicatorWidth is set.
        float width = indicatorWidth > 0 ? Math.min(indicatorWidth, right - left) : right - left;
        float center = (left + right) / 2;
        canvas.drawRect(center - width / 2, getHeight() - 2 * density, center + width / 2, getHeight(), indicatorPaint);
    }
}
