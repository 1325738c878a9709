/*
 * Turns a list of items into ListView rows. getView inflates layoutId once per row view, and the
 * ViewHolder attaches itself as that view's tag. Later calls recover the holder from the recycled
 * view before handing it to the subclass's convert.
 */
package com.zm.jinshimall.auxiliary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 通用 Adapter：每行由 layoutId 生成，子类在 convert 中绑定数据
 */
public abstract class BaseAdapter2<T> extends BaseAdapter {
    protected Context context;
    /**
     * The caller's list is kept, not copied, so after changing it the caller must call
     * notifyDataSetChanged.
     */
    protected List<T> datas;
    protected int layoutId;

    public BaseAdapter2(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for fresh and recycled rows alike, so convert must set every field it uses, or a
        // recycled row keeps showing the previous item's values.
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public String formatNumber(double value) {
        return BaseActivity.formatNumber(value);
    }
}
