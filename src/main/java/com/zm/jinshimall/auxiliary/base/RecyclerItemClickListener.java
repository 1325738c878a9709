/*
 * Callback that CommonRecyclerAdapter calls with the clicked item view and its adapter position.
 */
package com.zm.jinshimall.auxiliary.base;

import android.view.View;

/**
 * RecyclerView 条目点击
 */
public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);
}
