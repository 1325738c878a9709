/*
 * Adds nothing to TabEntity2; it only passes the title through.
 */
package com.zm.jinshimall.auxiliary.widget.tablayout.listener;

/**
 * A title tab; the same as {@link TabEntity2}.
 */
public class TabItem extends TabEntity2 {

    public TabItem(String title) {
        super(title);
    }
}
