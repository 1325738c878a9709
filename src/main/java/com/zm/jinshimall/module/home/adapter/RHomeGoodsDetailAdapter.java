/*
 * Binds product cards from GoodsListEntity rows. Each card gets the caller-set width and its
 * parent's full height, plus a gradient highlight and check icon when it is the selected position.
 * The picture is a bundled image for a fixed set of type codes, or is loaded from productPic
 * otherwise. Name and price are shown as text, and a coupon label appears only when the stored
 * user's ticket set contains the product id. Selection is kept here and read back by callers.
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
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.List;
import java.util.Set;

public class RHomeGoodsDetailAdapter extends CommonRecyclerAdapter<GoodsListEntity> {

    /**
     * -1 matches no position, so no card is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition =-1;
    private int itemWidth;
    /**
     * Refreshed from the stored user on each bind.
     */
    private Set<String> ticketSet;

    private int transparentColor;
    private Context context;

    public RHomeGoodsDetailAdapter(Context context, List<GoodsListEntity> data, int layoutResId) {
        super(context, data, layoutResId);
        this.context=context;
        transparentColor=context.getResources().getColor(R.color.color_transparent);
    }

    public void setItemWidth(int itemWidth){
        this.itemWidth=itemWidth;

    }

    /**
     * Stored only; callers read it back with getSelectedPosition, and cards pick it up at their
     * next bind.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition=position;
    }
    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    @Override
    public void convert(RecyclerViewHolder holder, GoodsListEntity entity, int position) {

        final View itemLayout=holder.getView(R.id.home_goods_detail_ll);

        holder.getView(R.id.home_goods_detail_ll_bg_bg); //选中的背景
        final View  gradientBackground=holder.getView(R.id.home_goods_detail_ll_bg);//背景里面的渐变色

        ImageView picImageView=(ImageView) holder.getView(R.id.iv_home_goods_detail);
        ImageView homeGoodsDetailSelectIv=(ImageView) holder.getView(R.id.home_goods_detail_select_iv);

        TextView nameTextView=(TextView) holder.getView(R.id.tv_home_goods_detail_name);
        TextView currentValuePrice=(TextView) holder.getView(R.id.tv_home_goods_detail_price);
        TextView changeValuePrice=(TextView) holder.getView(R.id.tv_home_goods_detail_desc);



        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        layoutParams.width=itemWidth;
        // The cell fills its parent's height while the width comes from setItemWidth.
        layoutParams.height=LinearLayout.LayoutParams.MATCH_PARENT;
        itemLayout.setLayoutParams(layoutParams);

        // Only the selected card gets the gradient and check icon; the others are reset to
        // transparent with the icon gone, so recycled views lose an earlier highlight.
        if (selectedPosition==position){
            gradientBackground.setBackgroundResource(R.drawable.goods_item_select_ff483d);
            homeGoodsDetailSelectIv.setVisibility(View.VISIBLE);
        }else {
            gradientBackground.setBackgroundColor(transparentColor);
            homeGoodsDetailSelectIv.setVisibility(View.GONE);
        }

        // Known type codes map to bundled images; a null or unlisted type falls through to loading
        // productPic remotely.
        if ("XAG-C-801".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.yinchabei);
        }else if ("XAU-C-804".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.jinxianglian);
        }else if ("LMCADS03-C-807".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.tongxianglu);
        }else if ("XAU-C-805".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.jinshouzhuo);
        }else if ("LMCADS03-C-808".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.tonglongding);
        }else if ("XAG-C-1001".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.yincanju);
        }else if ("XAU-C-806".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.jindiaozhui);
        }else if ("XAG-C-1002".equals(entity.type)){
            picImageView.setImageResource(R.mipmap.yinchaju);
        }else {
            ImageLoader.loadImage(entity.productPic,picImageView,R.mipmap.iv_loading);
        }

        // Concatenating with "" turns a null name or price into the text "null".
        nameTextView.setText(entity.name+"");
        currentValuePrice.setText(entity.price+"");
        // The productId is converted to its string form, so the ticket set must hold ids as
        // strings, for example "12" for id 12.
        ticketSet = UserPreferences.getUser(context).ticket;
        if(ticketSet.contains(entity.productId + "")){
            changeValuePrice.setVisibility(View.VISIBLE);
        }else {
            changeValuePrice.setVisibility(View.GONE);
        }
    }


}
