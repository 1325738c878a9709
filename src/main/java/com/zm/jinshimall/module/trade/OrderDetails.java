/*
 * Shows the details of one order passed in the Intent as the serializable "order" extra. onCreate
 * reads the extra, caches the red, green and gray colors, looks up the views and then calls
 * bindOrder. bindOrder picks labels and colors from the sign of plamount and the is58 flag,
 * clamping a loss on an is58 order to "0.0". When the extra is missing, bindOrder does nothing and
 * the layout's own text stays.
 */
package com.zm.jinshimall.module.trade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.module.trade.entity.Order;

// 订单详情
public class OrderDetails extends BaseActivity {

    private ImageView directionImage;
    private TextView ticketText, goodsNameText, numberText,
        typeText, orderNumberText, timeText, orderPriceText,
        orderMoneyText, countText, floatPriceText,
        serveMoneyText, practicalMoneyText;

    private Order order;
    private int redColor, greenColor, grayColor;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_order_details);
        // getSerializableExtra returns null when the extra is absent, which is the case bindOrder
        // guards against.
        order = (Order) getIntent().getSerializableExtra("order");
        redColor = getResources().getColor(R.color.color_E6423F);
        greenColor = getResources().getColor(R.color.color_19AC18);
        grayColor = getResources().getColor(R.color.color_b2b2b2);
        findViews();
        bindOrder();
    }

    private void bindOrder() {
        if (order != null) {
            if (order.buydirection == 1) {
                directionImage.setImageResource(R.mipmap.order_down);
                typeText.setText("结算价订货");
            } else {
                directionImage.setImageResource(R.mipmap.order_up);
                typeText.setText("现价订货");
            }
            goodsNameText.setText(order.name);
            // 浮动盈亏
            if (order.plamount > 0) {  // 红色涨
                numberText.setText("+" + order.plamount);
                numberText.setTextColor(redColor);
            } else if (order.plamount < 0) {  // 绿色跌
                if (order.is58) {
                    numberText.setText("0.0");
                    numberText.setTextColor(grayColor);
                } else {
                    numberText.setText(order.plamount + "");
                    numberText.setTextColor(greenColor);
                }
            } else {
                numberText.setText(order.plamount + "");
                numberText.setTextColor(grayColor);
            }
            orderNumberText.setText(order.ordernum + "");
            timeText.setText(DateUtils.formatDateTime(order.addtime) + "");
            // The product price is shown when it is positive; otherwise the buy price is used.
            if (order.productPrice > 0) {
                orderPriceText.setText(order.productPrice + "");
            } else {
                orderPriceText.setText(order.buyprice + "");
            }
            orderMoneyText.setText(order.buymoney + "");
            countText.setText(order.count + "");
            if (order.is58 && order.plamount < 0) {  // 不盈不亏的单
                floatPriceText.setText("0.0");
            } else {
                floatPriceText.setText(order.plamount + "");
            }
            serveMoneyText.setText(order.fee + "");
            // The ticket label appears only when the fee is zero or less.
            if (order.fee > 0) ticketText.setVisibility(View.GONE);
            else ticketText.setVisibility(View.VISIBLE);

            // Net amount: on an is58 order with no profit it is "0.0"; otherwise it is plamount
            // minus fee, so 20 and 2 give 18 before formatting.
            if (order.is58 && order.plamount <= 0) {
                practicalMoneyText.setText("0.0");
            } else {
                practicalMoneyText.setText(formatNumber(order.plamount - order.fee) + "");
            }
        }
    }

    /**
     * Must run after setContentView and before bindOrder, which writes to every field set here.
     */
    private void findViews() {
        directionImage = (ImageView) findViewById(R.id.iv_trade_order_details_upDown);
        ticketText = (TextView) findViewById(R.id.tv_trade_order_details_ticket);
        goodsNameText = (TextView) findViewById(R.id.tv_trade_order_details_goodsName);
        numberText = (TextView) findViewById(R.id.tv_trade_order_details_number);
        typeText = (TextView) findViewById(R.id.tv_trade_order_details_type);
        orderNumberText = (TextView) findViewById(R.id.tv_trade_order_details_orderNumber);
        timeText = (TextView) findViewById(R.id.tv_trade_order_details_time);
        orderPriceText = (TextView) findViewById(R.id.tv_trade_order_details_orderPrice);
        orderMoneyText = (TextView) findViewById(R.id.tv_trade_order_details_orderMoney);
        countText = (TextView) findViewById(R.id.tv_trade_order_details_count);
        floatPriceText = (TextView) findViewById(R.id.tv_trade_order_details_floatPrice);
        serveMoneyText = (TextView) findViewById(R.id.tv_trade_order_details_serveMoney);
        practicalMoneyText = (TextView) findViewById(R.id.tv_trade_order_details_practicalMoney);
    }
}
