/*
 * Looks up each child by id once per holder and caches it in a SparseArray, so rebinding a
 * recycled holder skips the view-tree search.
 */
package com.zm.jinshimall.auxiliary.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * CommonRecyclerAdapter 的 ViewHolder，缓存 findViewById 的结果
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }
}
