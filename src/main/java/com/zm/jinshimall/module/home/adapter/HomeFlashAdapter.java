/*
 * Binds one HomeFlash into a timeline row. The content goes into an ExpandableTextView along with
 * the row position, and the timeStandard string goes into the time label. The head line is hidden
 * on the first row only.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.widget.ui.ExpandableTextView;
import com.zm.jinshimall.module.home.entity.HomeFlash;

import java.util.List;

public class HomeFlashAdapter extends BaseAdapter2<HomeFlash> {

    private List<HomeFlash> flashes;
    private Context context;

    public HomeFlashAdapter(Context context, List<HomeFlash> flashes, int layoutId) {
        super(context, flashes, layoutId);
        this.context = context;
        this.flashes = flashes;
    }

    @Override
    public void convert(ViewHolder holder, HomeFlash flash, int position) {
        View lineHead = holder.getView(R.id.line_24kx_head);
        TextView timeText = (TextView) holder.getView(R.id.tv_main_24kx_item_time);
        ExpandableTextView valueText = (ExpandableTextView) holder.getView(R.id.etv_main_24kx_item_value);
        // Both branches are needed because a row view can be rebound at another position.
        // INVISIBLE keeps the line's space, so row alignment stays the same.
        if (position == 0) {
            lineHead.setVisibility(View.INVISIBLE);
        } else {
            lineHead.setVisibility(View.VISIBLE);
        }
        valueText.setContent("" + flash.content, position);
        timeText.setText(flash.timeStandard);
    }
}
