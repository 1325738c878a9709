/*
 * Binds trade turnover entries to rows showing the date, the turnover number, a price type and a
 * price with a sign. Empty values become empty text, and unsigned prices get a "+" prefix.
 */
package com.zm.jinshimall.module.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.module.user.entity.TradeTurnoverEntity;

import java.util.List;

public class RTradeTurnoverAdapter extends CommonRecyclerAdapter<TradeTurnoverEntity> {

    private List<TradeTurnoverEntity> entities;

    public RTradeTurnoverAdapter(Context context, List<TradeTurnoverEntity> datas, int layoutId) {
        super(context, datas, layoutId);
        this.entities = datas;
    }

    @Override
    public void convert(RecyclerViewHolder vh, TradeTurnoverEntity model, int position) {
        TextView dateTv = vh.getView(R.id.activity_trade_turnover_item_date);
        TextView turnoverTv = vh.getView(R.id.activity_trade_turnover_item_Nub);
        TextView typeTv = vh.getView(R.id.activity_trade_turnover_item_priceType);
        TextView priceTv = vh.getView(R.id.activity_trade_turnover_item_price);

        // A null or empty date or turnover shows as empty text, not as "null".
        dateTv.setText((TextUtils.isEmpty(model.date) ? "" : model.date));
        turnoverTv.setText((TextUtils.isEmpty(model.turnoverNub) ? "" : model.turnoverNub));
        // A price type equal to the literal string "null" is replaced by the product description.
        typeTv.setText("null".equals(model.priceType)?model.proDesc: model.priceType);
       // A price that already has a "-" is shown as it is, so "-5" stays "-5"; any other non-empty
       // price gets a "+", so "12" shows "+12", and an empty price shows nothing.
       if(!TextUtils.isEmpty(model.price) && model.price.contains("-")){
           priceTv.setText((TextUtils.isEmpty(model.price) ? "" : model.price));
       }else {
           priceTv.setText((TextUtils.isEmpty(model.price) ? "" : "+" + model.price));
       }

    }
}
