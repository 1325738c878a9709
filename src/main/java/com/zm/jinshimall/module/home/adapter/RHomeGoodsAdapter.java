/*
 * Binds home-screen price tiles from NewPriceEntity rows. Each tile is sized to a caller-set width
 * and a fixed height, enlarged and bolded when it is the selected position, tagged "休" when the
 * product is closed or "券" when the user holds a matching coupon, and coloured by its change from
 * the stored close price. Names, areas and close prices come from the shared AppDataStore lists,
 * matched by productId. A nonzero UpDown makes the tile flash a translucent colour, and a Handler
 * message restores its background 200 ms later. setItemWidth and setSelectedPosition only store
 * values that the next bind reads.
 */
package com.zm.jinshimall.module.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.math.BigDecimal;
import java.util.List;

public class RHomeGoodsAdapter extends CommonRecyclerAdapter<NewPriceEntity> {
    /**
     * -1 matches no adapter position, so no tile is styled as selected until setSelectedPosition
     * is called.
     */
    private int selectedPosition =-1;
    /**
     * Stays 0 until setItemWidth is called; convert applies it to every tile.
     */
    private int itemWidth;
    private Context context;

    /**
     * Translucent up and down colours, shown only during the brief flash after a price tick.
     */
    private int flashUpColor;
    private int flashDownColor;

    private int darkTextColor;
    private int upColor;
    private int downColor;
    private int grayTextColor;
    private int darkGrayTextColor;
    private int whiteColor;

    private int ticketBackgroundRes;
    private int borderDrawableRes;
    private int whiteBackgroundColor;
    private int lightGreyBackgroundColor;

    /**
     * Ends a tile's flash. The no-argument Handler delivers on the Looper of the thread that
     * creates the adapter. It compares the bind-time position in arg1 with the selection current
     * at delivery, so a selection made during the 200 ms delay is honoured.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            View view= (View) msg.obj;
            if (msg.arg1==selectedPosition){
                view.setBackgroundColor(lightGreyBackgroundColor);
            }else {
                view.setBackgroundColor(whiteBackgroundColor);
            }

        }
    };

    public RHomeGoodsAdapter(Context context, List<NewPriceEntity> data, int layoutResId) {
        super(context, data, layoutResId);
        this.context=context;
        flashUpColor=context.getResources().getColor(R.color.color_33E6423F);
        flashDownColor=context.getResources().getColor(R.color.color_3319AC18);

        darkTextColor=context.getResources().getColor(R.color.color_22242A);
        upColor=context.getResources().getColor(R.color.color_E6423F);
        downColor=context.getResources().getColor(R.color.color_19AC18);



        grayTextColor=context.getResources().getColor(R.color.color_7F7F7F);


        darkGrayTextColor=context.getResources().getColor(R.color.color_333333);
        whiteColor=context.getResources().getColor(R.color.color_FFFFFF);

        ticketBackgroundRes=R.drawable.home_tv_background_red_rounded_corners;
        borderDrawableRes= R.drawable.goods_item_boder_hugh;

        whiteBackgroundColor=context.getResources().getColor(R.color.color_FFFFFF);
        lightGreyBackgroundColor=context.getResources().getColor(R.color.color_FAFAFA);



    }

    /**
     * Only stored; it reaches the tiles at their next convert call.
     */
    public void setItemWidth(int itemWidth){
        this.itemWidth=itemWidth;

    }
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

    /**
     * Restyles the tile on each call from the entity and the shared AppDataStore lists, which are
     * looked up by productId.
     */
    @Override
    public void convert(RecyclerViewHolder holder, final NewPriceEntity entity, final int position) {

        final View itemLayout=holder.getView(R.id.ll_home_goods_item); //商品信息item

        TextView nameTextView=(TextView) holder.getView(R.id.tv_home_goods_name); //上：商品名称
        TextView maintenanceTextView=(TextView) holder.getView(R.id.tv_home_goods_desc); //中：维护或者券
        TextView currentValuePrice=(TextView) holder.getView(R.id.tv_home_goods_item_currentValue); //下：商品当前价格
        TextView changeValuePrice=(TextView) holder.getView(R.id.tv_home_goods_item_changeValue); //下：商品涨跌金额与百分比

        // The selected tile gets larger text (sizes in sp) and fake-bold name and price; the else
        // branch undoes both so a recycled view does not keep the bold paint.
        if (selectedPosition==position){
            itemLayout.setBackgroundColor(lightGreyBackgroundColor);
            nameTextView.setTextSize(15);
            currentValuePrice.setTextSize(20);
            changeValuePrice.setTextSize(11);

            nameTextView.getPaint().setFakeBoldText(true);//设置粗体
            currentValuePrice.getPaint().setFakeBoldText(true);//设置粗体
        }else {
            itemLayout.setBackgroundColor(whiteBackgroundColor);
            nameTextView.setTextSize(13);
            currentValuePrice.setTextSize(17);
            changeValuePrice.setTextSize(10);
            nameTextView.getPaint().setFakeBoldText(false);//去除粗体设置
            currentValuePrice.getPaint().setFakeBoldText(false);//去除粗体设置
        }

        // The cast requires the item's parent to be a LinearLayout; the height is the 82dp
        // dimension converted to pixels and truncated to int.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        layoutParams.width=itemWidth;
        layoutParams.height=(int) context.getResources().getDimension(R.dimen.dimen_82dp);
        itemLayout.setLayoutParams(layoutParams);


        // A null isOpen is not "0", so it falls to the open branch.
        if ("0".equals(entity.isOpen)){
            maintenanceTextView.setVisibility(View.VISIBLE);
            maintenanceTextView.setText("休");
            maintenanceTextView.setTextColor(grayTextColor);
            maintenanceTextView.setBackgroundResource(borderDrawableRes);
        }else {
            maintenanceTextView.setVisibility(View.GONE);
            // Shows the coupon label when this product's area contains a code whose coupon flag
            // the user holds, tested in the order XAU/goldTicket, XAG/silverTicket,
            // LMCADS03/copperTicket; with no matching entry or flag the label stays hidden.
            if (AppDataStore.goodsListEntities!=null && AppDataStore.goodsListEntities.size()>0){
                for (int i=0;i<AppDataStore.goodsListEntities.size();i++){

                    GoodsListEntity goodsListEntity=AppDataStore.goodsListEntities.get(i);
                    if (entity.productId== goodsListEntity.productId){

                        if (goodsListEntity.area.contains("XAU") && UserPreferences.getUser(context).goldTicket){
                            maintenanceTextView.setVisibility(View.VISIBLE);
                            maintenanceTextView.setText("券");
                            maintenanceTextView.setTextColor(whiteColor);
                            maintenanceTextView.setBackgroundResource(ticketBackgroundRes);
                        }else if (goodsListEntity.area.contains("XAG") && UserPreferences.getUser(context).silverTicket){
                            maintenanceTextView.setVisibility(View.VISIBLE);
                            maintenanceTextView.setText("券");
                            maintenanceTextView.setTextColor(whiteColor);
                            maintenanceTextView.setBackgroundResource(ticketBackgroundRes);
                        }else if (goodsListEntity.area.contains("LMCADS03")&& UserPreferences.getUser(context).copperTicket){
                            maintenanceTextView.setVisibility(View.VISIBLE);
                            maintenanceTextView.setText("券");
                            maintenanceTextView.setTextColor(whiteColor);
                            maintenanceTextView.setBackgroundResource(ticketBackgroundRes);
                        }
                    }
                }
            }

        }

        // Both stay 0 when no close price matches, so the tile shows "+0.0   +0.0%" in the down
        // colour.
        double changePrice=0;
        double changeRate=0;
        //设置当前价格，判断是否是涨跌，以及改变父控件的背景颜色
        for (int i=0;i<AppDataStore.openPriceEntities.size();i++){

            // If several entries share the productId, the last one wins.
            if (entity.productId==AppDataStore.openPriceEntities.get(i).productId){
                String  priceClose=AppDataStore.openPriceEntities.get(i).close;
                double closePrice=toDouble(priceClose);
                changePrice = StringUtils.round(toDouble(entity.productPrice) - closePrice,2,BigDecimal.ROUND_HALF_UP); //涨跌金额 ($)
                changeRate =  StringUtils.round(changePrice / closePrice * 100,2,BigDecimal.ROUND_HALF_UP); //涨跌百分比 (%)
            }

        }
        // A zero change is coloured as a fall.
        if (changePrice>0){
            currentValuePrice.setTextColor(upColor);
            changeValuePrice.setTextColor(upColor);
            // A nonzero UpDown marks a fresh tick: the tile takes the flash colour now, and the
            // queued message restores its normal background 200 ms later.
            if (entity.UpDown!=0){
                itemLayout.setBackgroundColor(flashUpColor);
                Message msg=new Message();
                msg.obj=itemLayout;
                msg.arg1=position;
                handler.sendMessageDelayed(msg,200);
            }
        }else {
            currentValuePrice.setTextColor(downColor);
            changeValuePrice.setTextColor(downColor);
            if (entity.UpDown!=0){
                itemLayout.setBackgroundColor(flashDownColor);
                Message msg=new Message();
                msg.obj=itemLayout;
                msg.arg1=position;
                handler.sendMessageDelayed(msg,200);
            }
        }

        currentValuePrice.setText(entity.productPrice);
        // Zero also gets a "+" sign; negative values carry their own minus sign from the number.
        if (changePrice>=0){
            changeValuePrice.setText("+"+changePrice + "   "+"+"+changeRate+"%");
        }else {
            changeValuePrice.setText(changePrice + "   " + changeRate+"%");
        }
        // The last entry with a matching productId supplies the name; with none, the name text is
        // not set here.
        if (AppDataStore.goodsListEntities!=null && AppDataStore.goodsListEntities.size()>0) {
            for (int i=0;i<AppDataStore.goodsListEntities.size();i++){
                if (entity.productId==AppDataStore.goodsListEntities.get(i).productId){
                    nameTextView.setText(AppDataStore.goodsListEntities.get(i).quoteName);
                }

            }

        }
    }
    /**
     * Parses leniently: null or "" returns 0, and text that fails to parse, such as "abc", also
     * returns 0 because the exception is swallowed.
     */
    private double toDouble(String value) {
        double num = 0;
        if (value == null || value.equals("")) {
            return num;
        }
        try {
            num = Double.parseDouble(value);
        } catch (Exception e) {

        }
        return num;
    }
}
