/*
 * Fixed tab bar over a list of fragments, with tab i paired with fragments.get(i). setTabData adds
 * every fragment to the activity's container in one transaction, hidden except the first, and
 * builds one equal-width TextView per tab. A tap goes through onTabClick, which calls
 * setCurrentTab and tells the listener. setCurrentTab shows the chosen fragment and hides all
 * others, then updateTabStyles recolours the titles and invalidates, so dispatchDraw moves the
 * indicator under the current tab.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.auxiliary.widget.tablayout.listener.OnTabSelectListener;
import com.zm.jinshimall.auxiliary.widget.tablayout.listener.TabEntity;

import java.util.ArrayList;

/**
 * Fixed tab bar: the tabs share the width equally, the selected title is coloured and underlined
 * by an indicator. Each tab has a fragment in a container of the activity; the bar shows the
 * selected tab's fragment and hides the others.
 */
public class CommonTabLayout extends FrameLayout {
    /**
     * Colour of the selected title and of the indicator.
     */
    private static final int SELECTED_COLOR = 0xFFE6423F;
    private static final int NORMAL_COLOR = 0xFF333333;

    private LinearLayout tabsContainer;
    private Paint indicatorPaint;
    /**
     * Pixels per dp, used to turn dp sizes into px.
     */
    private float density;
    // 0 means as wide as a tab.
    private float indicatorWidth;
    private ArrayList<? extends TabEntity> tabData;
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private int currentTab;
    private OnTabSelectListener onTabSelectListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /** The indicator width in dp. */
    public void setIndicatorWidth(int widthDp) {
        // Stored in px, e.g. 20 dp at density 3 gives 60 px; dispatchDraw caps it at the tab
        // width.
        indicatorWidth = widthDp * density;
        invalidate();
    }

    /**
     * Sets the tabs and their fragments (paired by index), adds the fragments to containerViewId
     * and shows the first tab.
     */
    public void setTabData(ArrayList<? extends TabEntity> tabs, FragmentActivity activity, int containerViewId, ArrayList<Fragment> fragments) {
        this.tabData = tabs;
        this.fragments = fragments;
        this.fragmentManager = activity.getSupportFragmentManager();
        // Set before the transaction so the loop leaves fragment 0 visible.
        currentTab = 0;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment is added here once; later switches only show and hide, so each keeps its
        // view and state.
        for (int i = 0; i < fragments.size(); i++) {
            transaction.add(containerViewId, fragments.get(i));
            if (i != currentTab) {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitAllowingStateLoss();

        // Old title views are dropped so a repeated call rebuilds the bar.
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied to a final local so each click listener keeps its own tab index.
            final int position = i;
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setText(tabs.get(i).getTitle());
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Width 0 with weight 1 splits the bar equally, e.g. 4 tabs on a 1080 px bar get 270
            // px each.
            tabsContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Colours tab 0 as selected and redraws the indicator under it.
        updateTabStyles();
    }

    public ArrayList<? extends TabEntity> getTabData() {
        return tabData;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /** Selects a tab from code; the listener is not told. */
    public void setCurrentTab(int index) {
        // Ignored before setTabData and for out-of-range indexes.
        if (tabData == null || index < 0 || index >= tabData.size()) {
            return;
        }
        // Fragments change only when the index differs and has a fragment; currentTab and the
        // title colours still update for a tab beyond the fragment list.
        if (fragments != null && index != currentTab && index < fragments.size()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every other fragment is hidden, not only the last one, so exactly one stays visible.
            for (int i = 0; i < fragments.size(); i++) {
                if (i == index) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
            transaction.commitAllowingStateLoss();
        }
        currentTab = index;
        updateTabStyles();
    }

    private void onTabClick(int position) {
        // A tap on the selected tab changes nothing and only reports a reselect.
        if (position == currentTab) {
            if (onTabSelectListener != null) {
                onTabSelectListener.onTabReselect(position);
            }
            return;
        }
        // Kept before setCurrentTab overwrites currentTab, so onTabUnselect gets the old index.
        int lastTab = currentTab;
        setCurrentTab(position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabUnselect(lastTab);
            onTabSelectListener.onTabSelect(position);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentTab ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Before setTabData there are no children and currentTab 0 is out of range, so nothing is
        // drawn.
        if (currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        // indicatorWidth capped at the tab width, or the whole tab when it is 0; e.g. a 270 px tab
        // with a 60 px indicator gives left = tab.getLeft() + 105.
        float width = indicatorWidth > 0 ? Math.min(indicatorWidth, tab.getWidth()) : tab.getWidth();
        float left = tab.getLeft() + (tab.getWidth() - width) / 2;
        // A bar 2 dp tall along the bottom edge of the layout.
        canvas.drawRect(left, getHeight() - 2 * density, left + width, getHeight(), indicatorPaint);
    }
}
