/*
 * Binds product cards, each sized to a width set by the owner and showing an image, a name, a unit
 * price and one shared price string. The owner calls setItemWidth before binding and setPrice
 * whenever the shared price changes. Neither setter refreshes the list, so new values appear only
 * as cards rebind.
 */
package com.zm.jinshimall.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.util.ImageLoader;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;

import java.util.List;

public class RHomeGoodsDetailAdapterNew extends CommonRecyclerAdapter<GoodsListEntity> {
    /**
     * Shared by every card rather than read from each item, so each card shows "¥ 0" until
     * setPrice is called.
     */
    private String price = "0";
    /**
     * Stays zero until setItemWidth is called, which gives the cards no width.
     */
    private int itemWidth;
    private Context context;
    private int transparentColor;

    public RHomeGoodsDetailAdapterNew(Context context, List<GoodsListEntity> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
        transparentColor = context.getResources().getColor(R.color.color_transparent);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final GoodsListEntity goodsListEntity, int position) {
        View itemLayout = holder.getView(R.id.home_goods_detail_ll_new);
        ImageView ivPic = (ImageView) holder.getView(R.id.iv_home_goods_detail_new);
        TextView tvName = (TextView) holder.getView(R.id.tv_home_goods_detail_name_new);
        TextView tvNamePrice = (TextView) holder.getView(R.id.tv_home_goods_detail_name_price);
        TextView tvPrice = (TextView) holder.getView(R.id.tv_home_goods_detail_price_new);

        // The cast requires the card's layout parameters to be LinearLayout ones. The width is
        // overwritten on every bind, so a new setItemWidth value reaches each card as it rebinds.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        layoutParams.width = itemWidth;
        // The card fills the row's height.
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        itemLayout.setLayoutParams(layoutParams);

        // The listed type codes map to bundled images. Any other type, null included, loads
        // productPic from the network with the loading image as a placeholder.
        if("XAG-C-801".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.yinchabei);
        }else if("XAU-C-804".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.jinxianglian);
        }else if("LMCADS03-C-807".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.tongxianglu);
        }else if("XAU-C-805".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.jinshouzhuo);
        }else if("LMCADS03-C-808".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.tonglongding);
        }else if("XAG-C-1001".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.yincanju);
        }else if("XAU-C-806".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.jindiaozhui);
        }else if("XAG-C-1002".equals(goodsListEntity.type)){
            ivPic.setImageResource(R.mipmap.yinchaju);
        }else{
            ImageLoader.loadImage(goodsListEntity.productPic, ivPic, R.mipmap.iv_loading);
        }

        // Concatenating with an empty string shows a null name as the text null instead of
        // throwing.
        tvName.setText("" + goodsListEntity.name);
        tvPrice.setText(goodsListEntity.price + "元/件");
        tvNamePrice.setText("¥ " + price);
    }
}
