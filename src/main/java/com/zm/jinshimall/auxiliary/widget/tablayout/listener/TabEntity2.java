/*
 * Holds a title fixed at construction and returns it as the tab's title.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout.listener;

/**
 * A tab that shows a title.
 */
public class TabEntity2 implements TabEntity {
    private String title;

    public TabEntity2(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
