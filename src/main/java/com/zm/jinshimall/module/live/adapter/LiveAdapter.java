/*
 * Binds live-room rows for a RecyclerView: CommonRecyclerAdapter calls convert for each position,
 * which loads the cover with Glide, shows or hides the host name by one adapter-wide flag, and
 * picks the state text and colour from the item's state.
 */
package com.zm.jinshimall.module.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.live.util.LiveTimeUtils;

import java.util.List;

/**
 * 直播间列表：封面、主播名和直播状态（1 进行中，3 已结束，其他为开播时间）
 */
public class LiveAdapter extends CommonRecyclerAdapter<LiveEntity> {

    /**
     * Shared by all rows and read in convert, so a change reaches only rows that are bound
     * afterwards.
     */
    private boolean showUserName = true;

    public LiveAdapter(Context context, List<LiveEntity> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    /**
     * false 时不显示主播名（同一个品鉴师的直播列表）
     */
    public void setShowUserName(boolean showUserName) {
        this.showUserName = showUserName;
    }

    @Override
    public void convert(RecyclerViewHolder holder, LiveEntity item, int position) {
        ImageView photoImage = holder.getView(R.id.iv_fragment_live_item_photo);
        TextView nameText = holder.getView(R.id.tv_fragment_live_item_name);
        TextView stateText = holder.getView(R.id.tv_fragment_live_item_state);

        Glide.with(context).load(item.picture).into(photoImage);
        // INVISIBLE rather than GONE keeps the name's space, so the state text stays where it is;
        // the name text is still set either way.
        nameText.setVisibility(showUserName ? View.VISIBLE : View.INVISIBLE);
        nameText.setText(item.userName);
        if (item.state == 1) {
            stateText.setText("进行中");
            stateText.setTextColor(context.getResources().getColor(R.color.color_B4282D));
        } else if (item.state == 3) {
            stateText.setText("已结束");
            stateText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
        } else {
            stateText.setText("开播: " + LiveTimeUtils.formatMonthDay(item.startTime) + " - " + LiveTimeUtils.formatHourMinute(item.endTime));
            stateText.setTextColor(context.getResources().getColor(R.color.color_7F7F7F));
        }
    }
}
