/*
 * Adds no behaviour: both constructors only pass their arguments to ScrollView, so it acts exactly
 * like a ScrollView.
 */
package com.zm.jinshimall.auxiliary.widget.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home screen's ScrollView.
 */
public class StickyScrollView extends ScrollView {

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
