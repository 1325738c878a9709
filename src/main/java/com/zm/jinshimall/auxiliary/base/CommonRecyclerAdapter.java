/*
 * RecyclerView adapter that inflates layoutId once per holder, lets the subclass fill it in
 * convert, and reports item clicks to an optional RecyclerItemClickListener. It keeps the caller's
 * list by reference, so changes to that list need the usual notify calls.
 */
package com.zm.jinshimall.auxiliary.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 通用 Adapter：每个条目由 layoutId 生成，子类在 convert 中绑定数据
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context context;
    protected List<T> datas;
    protected int layoutId;
    private RecyclerItemClickListener itemClickListener;

    public CommonRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    public void setRecyclerOnIntemClickListener(RecyclerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
        // Each bind sets a new listener that replaces the old one. It reads itemClickListener and
        // the adapter position at click time, so a listener set later still fires and the position
        // stays right after inserts or removals. The position is RecyclerView.NO_POSITION (-1) if
        // the holder was just removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
