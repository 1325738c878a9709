/*
 * Adapter that owns its own item list. setData and addData copy the given items into dataList and
 * refresh the list. getView reuses row views through the BaseViewHolder stored in each view's tag,
 * and the subclass binds each row by position.
 */
package com.zm.jinshimall.auxiliary.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 通用 Adapter：setData 替换、addData 追加，都会刷新列表
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> dataList = new ArrayList<>();

    protected abstract int getLayoutId();

    protected abstract void bindView(BaseViewHolder holder, int position, Context context);

    public void setData(List<T> data) {
        // The items are copied, so later changes to the caller's list are not seen; the list
        // passed in must not be null, since addAll needs a collection.
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show only after notifyDataSetChanged.
     */
    public List<T> getData() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindView(holder, position, parent.getContext());
        return holder.getConvertView();
    }
}
