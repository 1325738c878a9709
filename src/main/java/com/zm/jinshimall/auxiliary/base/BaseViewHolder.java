/*
 * Ties a row view to its holder by storing the holder as the view's tag, which BaseListAdapter
 * reads back when the row is recycled.
 */
package com.zm.jinshimall.auxiliary.base;

import android.view.View;

/**
 * BaseListAdapter 的行 ViewHolder
 */
public class BaseViewHolder {
    private final View convertView;

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }
}
