/*
 * Binds one open order per row of an order list. convert tags the take-profit/stop-loss and close
 * views with the row position and routes both to one listener passed in by the caller, which reads
 * the tag to find the order. It then fills the floating profit and loss with a sign colour, the
 * order and latest prices with fallbacks, the amount, a two-line limit summary with coloured
 * spans, and a direction icon. The add-money view only shows a notice.
 */
package com.zm.jinshimall.module.trade.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseAdapter2;
import com.zm.jinshimall.auxiliary.base.ViewHolder;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.trade.entity.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter2<Order>{
    private int riseColor; // Up color value
    private int fallColor;
    /**
     * Used for a zero result and for losses hidden by is58.
     */
    private int neutralColor;
    private int grayTextColor;
    private int takeProfitColor;
    private int stopLossColor;
    /**
     * Pixel sizes taken from dimension resources, applied with COMPLEX_UNIT_PX so they are not
     * scaled a second time.
     */
    private int largeTextSize;
    private int smallTextSize;

    /**
     * Shared by the take-profit/stop-loss and close views; the caller tells rows apart by each
     * view's position tag.
     */
    private View.OnClickListener clickListener;
    private Context context;

    public OrderAdapter(Context context, List<Order> datas, int resource,View.OnClickListener clickListener) {
        super(context, datas, resource);
        this.clickListener = clickListener;
        this.context = context;
        riseColor = context.getResources().getColor(R.color.color_E6423F);
        fallColor = context.getResources().getColor(R.color.color_19AC18);
        neutralColor = context.getResources().getColor(R.color.color_b2b2b2);
        grayTextColor = context.getResources().getColor(R.color.color_7F7F7F);
        takeProfitColor = context.getResources().getColor(R.color.color_E6423F);
        stopLossColor = context.getResources().getColor(R.color.color_19AC18);
        // getDimension already returns pixels; the int cast drops any fraction.
        largeTextSize = (int)context.getResources().getDimension(R.dimen.dimen_12sp);
        smallTextSize =  (int)context.getResources().getDimension(R.dimen.dimen_8sp);
    }

    @Override
    public void convert(ViewHolder holder, Order itemData, int position) {  // Binds one item's data to its views
        TextView tv_trade_order_ticket = (TextView) holder.getView(R.id.tv_trade_order_ticket);  // order
        TextView tv_trade_order_goodsName = (TextView) holder.getView(R.id.tv_trade_order_goodsName); // Product name
        TextView tv_trade_order_floatNumber = (TextView) holder.getView(R.id.tv_trade_order_floatNumber); // Floating profit and loss
        TextView tv_trade_order_orderPrice = (TextView) holder.getView(R.id.tv_trade_order_orderPrice); // Order price
        TextView tv_trade_order_newPrice = (TextView) holder.getView(R.id.tv_trade_order_newPrice);  // new price
        TextView tv_trade_order_orderNumber = (TextView) holder.getView(R.id.tv_trade_order_orderNumber);
        TextView tv_trade_order_fullDamage = (TextView) holder.getView(R.id.tv_trade_order_fullDamage); // Take profit / stop loss
        TextView tv_trade_order_addMoney = (TextView) holder.getView(R.id.tv_trade_order_addMoney);
        TextView tv_trade_order_tuiOrder = (TextView) holder.getView(R.id.tv_trade_order_tuiOrder);
        ImageView iv_trade_order_upDown = (ImageView) holder.getView(R.id.iv_trade_order_upDown);

        // Tags are set on every bind because row views are reused, so the listener always sees the
        // current position.
        tv_trade_order_fullDamage.setTag(position);
        tv_trade_order_tuiOrder.setTag(position);
        tv_trade_order_fullDamage.setOnClickListener(clickListener);
        tv_trade_order_tuiOrder.setOnClickListener(clickListener);

//      when "fee" is above 0, "ticket" is not displayed
        if(itemData.fee>0){
            // INVISIBLE keeps the ticket's space, so the row layout does not shift between orders.
            tv_trade_order_ticket.setVisibility(View.INVISIBLE);
        }else {
            tv_trade_order_ticket.setVisibility(View.VISIBLE);
        }
        // Product name
        String goodsName = itemData.name;
        tv_trade_order_goodsName.setText(goodsName);

        // Floating profit and loss
        if(itemData.plamount>0){ // more than 0
            String formatAmount = formatNumber(itemData.plamount);
            // Only positive amounts get an explicit plus.
            tv_trade_order_floatNumber.setText("+"+formatAmount);
            tv_trade_order_floatNumber.setTextColor(riseColor);
        }else if(itemData.plamount<0){   // < 0
            if(itemData.is58){  // losses are shown as 0 when is58 is set
                tv_trade_order_floatNumber.setText("0.0");
                tv_trade_order_floatNumber.setTextColor(neutralColor);
            }else {
                String formatAmount = formatNumber(itemData.plamount);
                tv_trade_order_floatNumber.setText(""+formatAmount);
                tv_trade_order_floatNumber.setTextColor(fallColor);
            }
        }else { // 0
            tv_trade_order_floatNumber.setText("0.0");
            tv_trade_order_floatNumber.setTextColor(neutralColor);
        }
        // order price
        if(itemData.productPrice>0){
            // Falls back to buyprice when productPrice is zero or negative.
            tv_trade_order_orderPrice.setText(""+itemData.productPrice);
        }else {
            tv_trade_order_orderPrice.setText(""+itemData.buyprice);
        }

        // new price
        if(itemData.goodsPrice>0){
            // Falls back to last when goodsPrice is zero or negative.
            tv_trade_order_newPrice.setText(""+itemData.goodsPrice);
        }else {
            tv_trade_order_newPrice.setText(""+itemData.last);
        }
        tv_trade_order_orderNumber.setText(""+itemData.buymoney);
        // Take profit / stop loss
        if(itemData.toplimit<=0&&itemData.bottomlimit<=0){
            // Shown when neither limit is set, in the larger size and gray.
            tv_trade_order_fullDamage.setText("止盈止损");
            tv_trade_order_fullDamage.setTextColor(grayTextColor);
            tv_trade_order_fullDamage.setTextSize(TypedValue.COMPLEX_UNIT_PX,largeTextSize);
        }else {
            // Each side shows "无" when its limit is zero or below; the take-profit part ends in a
            // newline so the summary takes two lines.
            String stopProfit = "";
            String stopLoss = "";
            String takeProfitStr = "";
            if(itemData.toplimit<=0){
                stopProfit = "无\n";
            }else {
                // Limits are fractions scaled by 100 and rounded to whole percents, e.g. 0.29 gives
                // "止盈+29%".
                stopProfit = "止盈+"+(Math.round(itemData.toplimit*100))+"%\n";
            }
            if(itemData.bottomlimit<=0){
                stopLoss = "无";
            }else {
                // Same scaling as above, e.g. 0.1 gives "止损-10%".
                stopLoss = "止损-"+(Math.round(itemData.bottomlimit*100))+"%";
            }
            takeProfitStr = stopProfit+stopLoss;
            SpannableString spannableString = new SpannableString(takeProfitStr);
            // The split falls at stopProfit.length(), which includes the newline. Example: limits
            // 0.29 and 0 give "止盈+29%\n无", coloured 0 to 7 for take profit and 7 to 8 for stop
            // loss.
            spannableString.setSpan(new ForegroundColorSpan(takeProfitColor),0,stopProfit.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(stopLossColor),stopProfit.length(),takeProfitStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_trade_order_fullDamage.setText(spannableString);
            // The smaller size lets both lines fit where the one-line label used the larger size.
            tv_trade_order_fullDamage.setTextSize(TypedValue.COMPLEX_UNIT_PX,smallTextSize);
        }
        // direction: 1 is falling, anything else is rising
        if(itemData.buydirection == 1){
            iv_trade_order_upDown.setImageResource(R.mipmap.order_down);
        }else {
            iv_trade_order_upDown.setImageResource(R.mipmap.order_up);
        }

        // A new listener is set on each bind, replacing the one from the row's previous use.
        tv_trade_order_addMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
//              not available yet, only a notice is shown
                ToastUtils.show("功能即将开放，敬请期待!");
            }
        });
    }
}
