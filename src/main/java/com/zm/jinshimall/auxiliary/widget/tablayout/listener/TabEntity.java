/*
 * Supplies the text CommonTabLayout sets on each tab view.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout.listener;

/**
 * A tab of {@link com.zm.jinshimall.auxiliary.widget.tablayout.CommonTabLayout}.
 */
public interface TabEntity {
    String getTitle();
}
