/*
 * Binds goods rows for the trade list and holds the latest quote text and change for three metals.
 * setPrice stores a metal's values in fields chosen by its key, and convert picks the fields by
 * the row's type code, so a redraw after setPrice shows the new values. The change and the quote
 * are coloured by the sign of the change, with zero counted as a rise.
 */
package com.zm.jinshimall.module.trade.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.config.ChannelType;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;

import java.util.List;

public class GoodsAdapter extends BaseAdapter2<GoodsListEntity>{
    /**
     * Used for offsets of zero and above; fallColor for negative ones.
     */
    private int riseColor; // Up color value
    private int fallColor;
    /**
     * Until the first setPrice the offsets are 0.0 and the texts null, so rows show "+0.0" in
     * riseColor.
     */
    private double xauFloat,lmcadsFloat,xagFloat;
    private String xauText,lmcadsText,xagText;
    private List<GoodsListEntity> goodsList;
    public GoodsAdapter(Context context, List<GoodsListEntity> datas, int resource) {
        super(context, datas, resource);
        riseColor = context.getResources().getColor(R.color.color_E6423F);
        fallColor = context.getResources().getColor(R.color.color_19AC18);
        goodsList = datas;
    }

    public void setPrice(String metal, String text, double offSet) {  // metal: 金, 铜 or 银, as ProductCatalog.productIds
        if ("金".equals(metal)) {
            xauText = text;
            xauFloat = offSet;
        } else if ("铜".equals(metal)) {
            lmcadsText = text;
            lmcadsFloat = offSet;
        } else {
            // Every key other than 金 and 铜, including an unexpected one, lands in the XAG-C
            // fields.
            xagText = text;
            xagFloat = offSet;
        }
    }

    @Override
    public void convert(ViewHolder holder, GoodsListEntity itemData, int position) {  // Binds one item's data to its views
        TextView tv_type = (TextView) holder.getView(R.id.tv_trade_item_goodsType);
        TextView tv_name = (TextView) holder.getView(R.id.tv_trade_item_goodsName);
        TextView tv_price = (TextView) holder.getView(R.id.tv_trade_item_price);
        TextView tv_floatNumber = (TextView) holder.getView(R.id.tv_trade_item_floatNumber);
        TextView tv_subscription = (TextView) holder.getView(R.id.tv_trade_item_subscription);
        // With a null or empty store nothing is set, and the row's views keep whatever they held.
        if(AppDataStore.goodsListEntities!=null &&AppDataStore.goodsListEntities.size()>0){
            // Checked in this order, so a type containing several codes is bound as the first one
            // that matches; a type matching none leaves the views unchanged.
            if(itemData.type.contains("XAU-C")){
                tv_type.setText(ChannelType.fromCode(501).description);
                tv_name.setText(itemData.name);
                // The subscription line shows the item's own price, while tv_price shows the live
                // quote.
                tv_subscription.setText("¥"+itemData.price);
                if(xauFloat>=0){
                    tv_price.setTextColor(riseColor);
                    tv_floatNumber.setTextColor(riseColor);
                    // A double concatenated to a string prints as Double.toString, e.g. 2.46 gives
                    // "+2.46" and 2.0 gives "+2.0".
                    tv_floatNumber.setText("+"+(xauFloat));
                }else {
                    tv_price.setTextColor(fallColor);
                    tv_floatNumber.setTextColor(fallColor);
                    // No prefix is needed here because the negative number carries its own minus
                    // sign, e.g. "-1.5".
                    tv_floatNumber.setText(""+(xauFloat));
                }
                tv_price.setText(xauText);
            }else if(itemData.type.contains("LMCADS03-C")){
                tv_type.setText(ChannelType.fromCode(601).description);
                tv_name.setText(itemData.name);
                tv_subscription.setText("¥"+itemData.price);
                if((lmcadsFloat)>=0){
                    tv_price.setTextColor(riseColor);
                    tv_floatNumber.setTextColor(riseColor);
                    tv_floatNumber.setText("+"+(lmcadsFloat));
                }else {
                    tv_price.setTextColor(fallColor);
                    tv_floatNumber.setTextColor(fallColor);
                    tv_floatNumber.setText(""+(lmcadsFloat));
                }
                tv_price.setText(lmcadsText);
            }else if (itemData.type.contains("XAG-C")){
                    tv_type.setText(ChannelType.fromCode(910).description);
                    tv_name.setText(itemData.name);
                    tv_subscription.setText("¥"+itemData.price);
                    if(xagFloat>=0){
                        tv_price.setTextColor(riseColor);
                        tv_floatNumber.setTextColor(riseColor);
                        tv_floatNumber.setText("+"+(xagFloat));
                    }else {
                        tv_price.setTextColor(fallColor);
                        tv_floatNumber.setTextColor(fallColor);
                        tv_floatNumber.setText(""+(xagFloat));
                    }
                tv_price.setText(xagText);
            }
        }
    }
}
