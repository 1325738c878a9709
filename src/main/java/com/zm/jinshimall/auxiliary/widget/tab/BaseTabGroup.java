/*
 * Subclasses supply getCount and onTabSwitched and pass their row of tab views to bindTabStrip.
 * Taps on that row and calls from code both go through setCurrentTab. It records the new index and
 * marks the strip before the subclass swaps content and the listener is told.
 */
package com.zm.jinshimall.auxiliary.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the tab groups: keeps the current tab, switches it through {@link #onTabSwitched} and
 * tells the {@link OnTabChangeListener}. Like TabHost, the first tab added becomes current, and
 * selecting a tab that does not exist (yet) or is already current does nothing.
 */
public abstract class BaseTabGroup extends FrameLayout {

    public interface OnTabChangeListener {
        void onTabChanged(int index);
    }

    /**
     * Stays -1 until the first switch, which passes it to onTabSwitched as lastIndex.
     */
    protected int currentTab = -1;
    private OnTabChangeListener onTabChangeListener;
    private ViewGroup tabStrip;

    public BaseTabGroup(Context context) {
        super(context);
    }

    public BaseTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.onTabChangeListener = listener;
    }

    public abstract int getCount();

    /** Shows tab index instead of tab lastIndex (-1 when no tab was shown yet). */
    protected abstract void onTabSwitched(int lastIndex, int index);

    public void setCurrentTab(int index) {
        // With 3 tabs and tab 1 current, the indexes -1, 3 and 1 return at once without callbacks,
        // while 2 switches.
        if (index < 0 || index >= getCount() || index == currentTab) {
            return;
        }
        int lastIndex = currentTab;
        // Updated before the callbacks, so onTabSwitched and the listener already read the new
        // tab.
        currentTab = index;
        // Like TabHost's indicator: the current tab's strip child is selected, the others not.
        for (int i = 0; tabStrip != null && i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == index);
        }
        onTabSwitched(lastIndex, index);
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(index);
        }
    }

    /** A tap on the i-th child of the tab strip selects tab i. */
    protected void bindTabStrip(ViewGroup tabStrip) {
        this.tabStrip = tabStrip;
        // Only children present now get a listener; children added later get none from here.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final int index = i;
            tabStrip.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
        }
    }
}
