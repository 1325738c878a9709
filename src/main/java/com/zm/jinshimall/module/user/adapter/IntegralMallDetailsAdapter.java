/*
 * Binds points records to list rows, showing each record's description, its formatted timestamp
 * and its gold amount signed by the adapter-wide type field.
 */
package com.zm.jinshimall.module.user.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.module.user.entity.IntegralMallDetails;

import java.util.List;

public class IntegralMallDetailsAdapter extends BaseAdapter2<IntegralMallDetails> {

    /**
     * The type is shared by all rows and defaults to 0, so only a value of 1 gives "+"; any other
     * value, including the default, gives "-".
     */
    public int type;

    public IntegralMallDetailsAdapter(Context context, List<IntegralMallDetails> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, IntegralMallDetails model, int position) {
        TextView desTv=vh.getView(R.id.tv_mall_details_item_desc);
        TextView timeTv=vh.getView(R.id.tv_mall_details_item_time);
        TextView goldTv=vh.getView(R.id.tv_mall_details_item_gold);

        desTv.setText(model.desc);
        timeTv.setText(DateUtils.formatTimestamp(model.time));
        // For gold 10, type 1 shows "+10" and type 2 shows "-10".
        if(type==1){
            goldTv.setText("+"+model.gold);
        }else {
            goldTv.setText("-"+model.gold);
        }

    }
}
