/*
 * Row holder for BaseAdapter2. It stores itself as the row view's tag so the adapter can recover
 * it, and it caches child lookups by id in a SparseArray.
 */
package com.zm.jinshimall.auxiliary.base;

import android.util.SparseArray;
import android.view.View;

/**
 * BaseAdapter2 的行 ViewHolder，缓存 findViewById 的结果
 */
public class ViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id stores null, which the cache treats as absent, so that id is searched
            // again on the next call.
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
