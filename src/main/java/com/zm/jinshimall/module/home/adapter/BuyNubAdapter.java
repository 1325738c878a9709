/*
 * Renders a grid of quantity choices in which only the cell at selectedIndex is highlighted. The
 * highlight is red when trend equals the buy-up label, and green for any other trend, null
 * included. Every other cell is grey. Callers change the selection with setSelectedIndex and the
 * trend with setTrend; neither setter refreshes the view, so the caller must redraw the adapter
 * for the new styling to show.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.module.home.entity.HomeBuyNubEntity;

import java.util.List;

public class BuyNubAdapter extends BaseAdapter2<HomeBuyNubEntity>{
    /**
     * Defaults to zero, so the first cell is highlighted before any selection is made.
     */
    private int selectedIndex = 0;
    private String trend;
    private int redColor;
    private int greenColor;
    private Context context;

    public BuyNubAdapter(Context context, List<HomeBuyNubEntity> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context;
        // The two highlight colors are resolved once here, while the grey for unselected cells is
        // looked up again on each bind.
        redColor = context.getResources().getColor(R.color.color_E6423F);
        greenColor = context.getResources().getColor(R.color.color_19AC18);
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void convert(ViewHolder helper, final HomeBuyNubEntity item, int position) {
        TextView tv_top_nub = (TextView) helper.getView(R.id.trade_buy_detail_nub_gv_item_tv);
        LinearLayout ll_top_nub = (LinearLayout) helper.getView(R.id.trade_buy_detail_nub_gv_ll);
        tv_top_nub.setText(item.num+"");

        if (selectedIndex == position) {
            if ("买涨".equals(trend)) {
                tv_top_nub.setTextColor(redColor);
                ll_top_nub.setBackgroundResource(R.drawable.shape_bg_small_online_red_three);
            } else {
                tv_top_nub.setTextColor(greenColor);
                ll_top_nub.setBackgroundResource(R.drawable.shape_bg_small_online_green_three);
            }
        } else {
            tv_top_nub.setTextColor(context.getResources().getColor(R.color.color_b2b2b2));
            ll_top_nub.setBackgroundResource(R.drawable.shape_bg_small_online_grey_three);
        }
    }
}
