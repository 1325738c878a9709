/*
 * Callbacks from CommonTabLayout taps only; its setCurrentTab from code does not call them.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout.listener;

/**
 * Told when the user taps a tab: onTabSelect for a tab that was not selected (after
 * onTabUnselect for the one that was), onTabReselect for the selected tab.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);

    void onTabUnselect(int position);
}
