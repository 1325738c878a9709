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

/**
 * Flash-news rows laid out as a timeline with a connecting head line.
 */
public class HomeFlashAdapter extends BaseAdapter2<HomeFlash> {

    private List<HomeFlash> flashes;
    private Context context;

    public HomeFlashAdapter(Context mContext, List<HomeFlash> flashes, int mLayoutId) {
        super(mContext, flashes, mLayoutId);
        this.context = mContext;
        this.flashes = flashes;
    }

    @Override
    public void convert(ViewHolder holder, HomeFlash flash, int position) {
        View mLineHead = holder.getView(R.id.line_24kx_head);
        TextView mTvMainItemTime = (TextView) holder.getView(R.id.tv_main_24kx_item_time);
        ExpandableTextView mEtvMainItemValue = (ExpandableTextView) holder.getView(R.id.etv_main_24kx_item_value);
        // Only the first row hides the head line, and INVISIBLE keeps its space so rows stay
        // aligned. Both branches are needed because rows are recycled.
        if (position == 0) {
            mLineHead.setVisibility(View.INVISIBLE);
        } else {
            mLineHead.setVisibility(View.VISIBLE);
        }
        // The concatenation always passes a String; a null content becomes the text "null".
        mEtvMainItemValue.setContent("" + flash.content, position);
        mTvMainItemTime.setText(flash.timeStandard);
    }
}
