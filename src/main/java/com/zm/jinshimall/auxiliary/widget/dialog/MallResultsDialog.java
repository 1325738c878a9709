/*
 * Shows the outcome of a points exchange, and can also be reused as a cancel-order confirmation.
 * The status field picks the layout, but it is read only in bindViews during onCreate, which runs
 * on the first show, so setStatus has to be called before that show. In result mode the three
 * buttons open the orders tab through a scheme link, open the voucher list, or dismiss.
 * cancelOrder reuses the same views with new texts and listeners.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.module.user.ExperienceVoucherActivity;

/**
 * 积分兑换结果
 */

public class MallResultsDialog extends Dialog implements View.OnClickListener {

    TextView titleView, descView, orderView, ticketView, exchangeView;
    View successLayout, tuiOrderLayout;

    Context context;
    /**
     * Only 0 and 1 change the layout; any other value leaves the views as inflated.
     */
    int status; // 0 - 失败   1 - 成功
    public void setStatus(int status) {
        this.status = status;
    }

    public MallResultsDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_integral_mall_results);
        bindViews();

    }

    private void bindViews() {
        titleView =  (TextView) findViewById(R.id.tv_integral_mall_results_title);
        descView =  (TextView) findViewById(R.id.tv_integral_mall_results_desc);
        orderView =  (TextView) findViewById(R.id.tv_integral_mall_results_order);
        ticketView =  (TextView) findViewById(R.id.tv_integral_mall_results_ticket);
        exchangeView =  (TextView) findViewById(R.id.tv_integral_mall_results_exchange);
        successLayout = findViewById(R.id.ll_integral_mall_results_successful);
        tuiOrderLayout = findViewById(R.id.ll_integral_mall_result_tuiOrder);
        orderView.setOnClickListener(this);
        ticketView.setOnClickListener(this);
        exchangeView.setOnClickListener(this);

        // Success hides the orders button and shows the coupon block; failure does the reverse,
        // pointing the user to ordering as the way to earn points.
        if (status == 1){ //积分兑换成功
            orderView.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            descView.setText("恭喜您，兑换成功哦~");
            titleView.setText("兑换成功");
        }else if (status == 0){ //积分兑换失败
            orderView.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            descView.setText("积分不足，"+"无法兑换\n订货每满1元可获得双倍积分哦！");
            titleView.setText("兑换失败");
        }



    }

    public void showIfHidden() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Does nothing if already showing. show comes first because it triggers onCreate, which binds
     * the views this method then rewrites: the coupon button becomes the confirm action and the
     * cancel button only dismisses. These texts and listeners replace the originals and stay on
     * this instance for later shows.
     */
    public void cancelOrder(final View.OnClickListener confirmClick) {
        if (!isShowing()){
            show();
            orderView.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            descView.setText("您是否确定撤单?");
            titleView.setText("撤单提示");
            ticketView.setText("确定");
            exchangeView.setText("取消");
            ticketView.setOnClickListener(confirmClick);
            exchangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissIfShowing();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_integral_mall_results_order://我的订单
                SchemeRouter.openScheme(context, SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=" + 1);
                dismiss();
                break;
            case R.id.tv_integral_mall_results_ticket://优惠券
                context.startActivity(new Intent(context,ExperienceVoucherActivity.class));
                dismiss();
                break;
            case R.id.tv_integral_mall_results_exchange://取消

                dismissIfShowing();
                break;
        }
    }
}
