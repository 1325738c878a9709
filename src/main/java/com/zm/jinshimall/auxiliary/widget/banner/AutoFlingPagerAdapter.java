/*
 * Keeps its own copy of the items and builds a fresh page view on every instantiateItem, mapping a
 * pager position back to an item with a modulo. Banner reads LOOP_TIMES to find the middle page.
 */
package com.zm.jinshimall.auxiliary.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for {@link Banner}. With more than one item the pages repeat LOOP_TIMES times, so
 * the banner can keep flinging forward; page p shows item p % size. Subclasses build a page in
 * createView and fill it in bindView.
 */
public abstract class AutoFlingPagerAdapter<T> extends PagerAdapter {
    static final int LOOP_TIMES = 100;
    private final List<T> data = new ArrayList<>();

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public abstract View createView(Context context);

    public abstract void bindView(T item, View view, int position);

    @Override
    public int getCount() {
        // E.g. 3 items give 300 pages, and page 152 shows item 152 % 3 = 2. Zero or one item gives
        // 0 or 1 page, so instantiateItem is never asked for a page of an empty list.
        return data.size() > 1 ? data.size() * LOOP_TIMES : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % data.size();
        View view = createView(container.getContext());
        // bindView receives the item index, not the pager position.
        bindView(data.get(index), view, index);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // New data rebuilds every page.
        return POSITION_NONE;
    }
}
