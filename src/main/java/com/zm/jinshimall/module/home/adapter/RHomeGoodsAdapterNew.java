/*
 * Binds the home screen's price tiles from NewPriceEntity rows and publishes each tile's computed
 * change on the default EventBus. Each bind sizes the tile to the caller-set width and a fixed
 * height, and enlarges the price text for the selected position. It shows "休" when the product is
 * closed or "券" when the user holds a matching coupon. Price and change are coloured by comparison
 * with the close price in AppDataStore, matched by productId. A nonzero UpDown flashes the tile,
 * and a Handler message returns it to white 200 ms later; after the name lookup, one shared
 * PriceChangeEntity is filled and posted.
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
import com.zm.jinshimall.module.home.entity.PriceChangeEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;

public class RHomeGoodsAdapterNew extends CommonRecyclerAdapter<NewPriceEntity> {
    /**
     * -1 matches no position, so no tile gets the larger text until setSelectedPosition is called.
     */
    private int selectedPosition =-1;
    private int itemWidth;
    private Context context;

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
    private int lightGreyBackgroundColor;
    private int whiteBackgroundColor;
    /**
     * One instance is reused for every post, so its fields always hold the values of the latest
     * bind.
     */
    private PriceChangeEntity priceChange = new PriceChangeEntity();//给首页实时价格更新数据准备的实体对象
    /**
     * Ends a flash. Both branches restore white, so the selection does not change the resting
     * background; the no-argument Handler delivers on the Looper of the thread that builds the
     * adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            View view= (View) msg.obj;
            if (msg.arg1==selectedPosition){
                view.setBackgroundColor(whiteBackgroundColor);
            }else {
                view.setBackgroundColor(whiteBackgroundColor);
            }

        }
    };

    public RHomeGoodsAdapterNew(Context context, List<NewPriceEntity> data, int layoutResId) {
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

        lightGreyBackgroundColor=context.getResources().getColor(R.color.color_FAFAFA);
        whiteBackgroundColor=context.getResources().getColor(R.color.color_FFFFFF);



    }

    /**
     * Only stored; convert applies it to each tile at its next bind.
     */
    public void setItemWidth(int itemWidth){
        this.itemWidth=itemWidth;

    }
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
    }

    @Override
    public void convert(RecyclerViewHolder holder, final NewPriceEntity entity, final int position) {

        final View itemLayout=holder.getView(R.id.ll_home_goods_item_new); //商品信息item

        TextView nameTextView=(TextView) holder.getView(R.id.tv_home_goods_name_new); //上：商品名称
        TextView maintenanceTextView=(TextView) holder.getView(R.id.tv_home_goods_desc_new); //中：维护或者券
        TextView currentValuePrice=(TextView) holder.getView(R.id.tv_home_goods_item_currentValue_new); //下：商品当前价格
        TextView changeValuePrice=(TextView) holder.getView(R.id.tv_home_goods_item_changeValue_new); //下：商品涨跌金额与百分比

        // Selection changes only text sizes (in sp); the background is white in both cases.
        if (selectedPosition==position){
            itemLayout.setBackgroundColor(whiteBackgroundColor);
            currentValuePrice.setTextSize(23);
            changeValuePrice.setTextSize(11);
        }else {
            itemLayout.setBackgroundColor(whiteBackgroundColor);
            currentValuePrice.setTextSize(20);
            changeValuePrice.setTextSize(10);
        }

        // Requires a LinearLayout parent; 82dp is converted to pixels and truncated to int.
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
        layoutParams.width=itemWidth;
        layoutParams.height=(int) context.getResources().getDimension(R.dimen.dimen_82dp);
        itemLayout.setLayoutParams(layoutParams);


        // A null isOpen is not "0" and is treated as open.
        if ("0".equals(entity.isOpen)){
            maintenanceTextView.setVisibility(View.VISIBLE);
            maintenanceTextView.setText("休");
            maintenanceTextView.setTextColor(grayTextColor);
            maintenanceTextView.setBackgroundResource(borderDrawableRes);
        }else {
            maintenanceTextView.setVisibility(View.GONE);
            // Coupon label: shown when this product's area contains XAU, XAG or LMCADS03 and the
            // user's goldTicket, silverTicket or copperTicket flag respectively is set, tested in
            // that order; otherwise it stays hidden.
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

        // Both remain 0 when no close price matches, giving "+0.0   +0.0%" in the down colour and
        // zeros in the posted event.
        double changePrice=0;
        double changeRate=0;
        //设置当前价格，判断是否是涨跌，以及改变父控件的背景颜色
        for (int i=0;i<AppDataStore.openPriceEntities.size();i++){

            if (entity.productId==AppDataStore.openPriceEntities.get(i).productId){
                // Both strings must be numeric, since Double.parseDouble throws on null or
                // malformed text. Example: price "25.10" and close "25.00" give 0.1 after
                // rounding, and 0.1 / 25 * 100 = 0.4, shown as "+0.1   +0.4%".
                double closePrice=Double.parseDouble(AppDataStore.openPriceEntities.get(i).close);
                changePrice = StringUtils.round(Double.parseDouble(entity.productPrice) - closePrice,2,BigDecimal.ROUND_HALF_UP); //涨跌金额 ($)
                changeRate =  StringUtils.round(changePrice / closePrice * 100,2,BigDecimal.ROUND_HALF_UP); //涨跌百分比 (%)
            }

        }
        // A zero change is coloured as a fall.
        if (changePrice>0){
            currentValuePrice.setTextColor(upColor);
            changeValuePrice.setTextColor(upColor);
            // A nonzero UpDown gives the tile a translucent flash colour now; the queued message
            // sets it back to white after 200 ms.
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
        // Zero gets a "+" sign; negatives show their own minus sign.
        if (changePrice>=0){
            changeValuePrice.setText("+"+changePrice + "   "+"+"+changeRate+"%");
        }else {
            changeValuePrice.setText(changePrice + "   " + changeRate+"%");
        }
        // If no goods entry matches, the name is left empty.
        nameTextView.setText("");
        // If several entries share the productId, the last one supplies the name.
        if (AppDataStore.goodsListEntities!=null && AppDataStore.goodsListEntities.size()>0) {
            for (int i=0;i<AppDataStore.goodsListEntities.size();i++){
                if (entity.productId==AppDataStore.goodsListEntities.get(i).productId){
                    nameTextView.setText(AppDataStore.goodsListEntities.get(i).quoteName);
                }

            }
        }

        // 通过 EventBus 发布本项的价格变化
        priceChange.changePrice=changePrice;
        priceChange.changeRate=changeRate;
        priceChange.productId=entity.productId;
        priceChange.productPricel=entity.productPrice;
        // The name is read back from the view, so it is "" when no goods entry matched.
        priceChange.name=nameTextView.getText()+"";
        // Posts on every bind, including rebinds of the same position, so subscribers see one
        // event per convert call.
        EventBus.getDefault().post(priceChange);

    }

}
