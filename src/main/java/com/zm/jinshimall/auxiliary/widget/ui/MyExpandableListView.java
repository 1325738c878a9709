/*
 * Expandable list that measures to the full height of all its rows instead of a bounded height.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

public class MyExpandableListView extends ExpandableListView {
    public MyExpandableListView(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // An AT_MOST spec far above any screen, shifted so the size fits MeasureSpec's size bits.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
