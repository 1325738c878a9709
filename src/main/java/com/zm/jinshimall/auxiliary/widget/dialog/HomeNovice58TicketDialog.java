/*
 * Shows a novice coupon dialog where the user places a first order by tapping up or down. The
 * constructor starts loading the first gifted coupon and prepares a 60-second timer. onCreate
 * starts a loop that switches between the up and down arrow animations every 2 seconds. After
 * placeOrder, either the socket's created event or the timer's end opens PresentOrder. Every exit
 * goes through closeAndNotify, which stops the loop, calls the OnCloseListener and dismisses. The
 * back key is ignored.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import network.RequestParams;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.utils.UserPreferences;

public class HomeNovice58TicketDialog extends Dialog implements View.OnClickListener {

    private TextView nameText;
    private ImageView iconImage;
    private ImageView upGifImage;
    private ImageView downGifImage;
    private View upLayout;
    private View downLayout;

    private Coupon coupon;

    /**
     * The parity picks the animated arrow: even shows up, odd shows down. Starting at 1 means the
     * first run, which increments to 2, shows up.
     */
    private int frameCount = 1;

    /**
     * Set false once the socket reports the order, so the still-running timer does not open
     * PresentOrder a second time. Set true again when a request succeeds.
     */
    private boolean shouldOpenOrder = true;

    private Context context;
    private Handler handler = new Handler();

    private CountDownTimer countDownTimer;

    private AnimationDrawable upAnimation;
    private AnimationDrawable downAnimation;

    private OnCloseListener closeListener;

    public HomeNovice58TicketDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;

        // 60-second fallback. onFinish opens PresentOrder only while shouldOpenOrder is still
        // true.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if (shouldOpenOrder) {
                    HomeNovice58TicketDialog.this.context.startActivity(new Intent(HomeNovice58TicketDialog.this.context, PresentOrder.class));
                    closeAndNotify();
                }
            }
        };

        // Loading starts here, so a tap before the response arrives sees a null coupon and closes
        // with the no-coupon toast.
        loadCoupon();
    }

    /**
     * Runs asynchronously. Success stores the coupon and failure clears it to null, so each reload
     * replaces the previous value.
     */
    public void loadCoupon() {
        UserRequests.getFirstGivedCoupon(context, null, new UserRequests.CouponCallback() {
            @Override
            public void onSuccess(Coupon coupon) {
                HomeNovice58TicketDialog.this.coupon = coupon;
            }

            @Override
            public void onFailure() {
                HomeNovice58TicketDialog.this.coupon = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_novice_58ticket);

        iconImage = (ImageView) findViewById(R.id.iv_dialog_58ticket_iv);
        nameText = (TextView) findViewById(R.id.tv_dialog_58ticket_name);
        upLayout = findViewById(R.id.ll_dialog_58ticket_up);
        downLayout = findViewById(R.id.ll_dialog_58ticket_down);
        upGifImage = (ImageView) findViewById(R.id.guide_dialog_up_gif);
        downGifImage = (ImageView) findViewById(R.id.guide_dialog_down_gif);

        // The casts require the layout's arrow images to hold AnimationDrawables, otherwise a
        // ClassCastException is thrown here.
        upAnimation = (AnimationDrawable) upGifImage.getDrawable();
        downAnimation = (AnimationDrawable) downGifImage.getDrawable();

        // The first flip runs on the next handler pass. It then reschedules itself every 2000 ms
        // until closeAndNotify removes it.
        handler.post(flipRunnable);

        findViewById(R.id.iv_dialog_58ticket_close).setOnClickListener(this);
        upLayout.setOnClickListener(this);
        downLayout.setOnClickListener(this);
    }

    /**
     * The work is posted through downLayout so it runs on the main thread whichever thread calls
     * this. The flip loop is removed before dismissing so it stops with the dialog. The close
     * listener is optional.
     */
    public void closeAndNotify() {
        downLayout.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(flipRunnable);
                if (closeListener != null) {
                    closeListener.onClosed();
                }
                dismiss();
            }
        });
    }

    /**
     * 点击涨或跌之后 下单
     * @param isUp
     */
    public void placeOrder(boolean isUp) {
        // Same three outcomes as HomeGuideDialog.submitOrder, except that a missing coupon closes
        // through closeAndNotify.
        if (coupon == null) {
            ToastUtils.show("没有可用的券。");
            closeAndNotify();
        } else if (new ProductCatalog().productIdFor(coupon.product.productId) == -1) {
            ToastUtils.show("下单失败，请稍后重试~");
            new ProductCatalog().reload();
        } else {
            // Both arrows stop responding to block a second order. Only a failure makes them
            // clickable again.
            downLayout.setClickable(false);
            upLayout.setClickable(false);
            OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
                @Override
                public void onOrderCreated(String orderNo) {
                    shouldOpenOrder = false;
                    context.startActivity(new Intent(context, PresentOrder.class));
                    closeAndNotify();
                }

                @Override
                public void onOrderClosed(String orderNo) {

                }
            });
            RequestParams.Builder builder = new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(context))
                    .add("token", AppDataStore.getEncodedChannelId(context))
                    .add("deviceId", AppDataStore.getChannelId(context))
                    .add("productId", coupon.product.productId + "")
                    .add("goodsId", new ProductCatalog().productIdFor(coupon.product.productId) + "")
                    .add("area", coupon.product.area + "")
                    .add("number", "1")
                    .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum);

            // The limits follow the same versionCode check on coupon.value: 10/20 for 1, otherwise
            // 13/30.
            if (ProductCatalog.versionCode(coupon.value) == 1) {
                builder.add("toplimit", "10").add("Bottomlimit", "20");
            } else {
                builder.add("toplimit", "13").add("Bottomlimit", "30");
            }

            builder.add("isJuan", "1")
                    .add("CouponId", coupon.couponId + "")
                    .add("couponType", coupon.couponType + "");

            String url;
            if (isUp) {
                url = ApiUrls.positionCurrentPriceUrl;
            } else {
                url = ApiUrls.positionSettlePriceUrl;
            }

            HttpClientManager.getInstance().sendRequest(url, builder.build(), null, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Sets shouldOpenOrder back to true in case an earlier created event cleared
                    // it, then starts the 60-second fallback.
                    shouldOpenOrder = true;
                    countDownTimer.start();
                }

                @Override
                public void onFailure2(String errorNo, String errorMsg) {
                    ToastUtils.show(errorMsg);
                    // closeAndNotify posts its work, so the clickable resets below run before the
                    // dismiss.
                    closeAndNotify();
                    upLayout.setClickable(true);
                    downLayout.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_58ticket_close:
                closeAndNotify();
                break;
            case R.id.ll_dialog_58ticket_up:
                placeOrder(true);
                break;

            case R.id.ll_dialog_58ticket_down:
                placeOrder(false);
                break;
        }
    }
    @Override
    public void onBackPressed() {
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Trace: frameCount goes 1→2 and up animates, 2→3 and down animates, 3→4 and up animates
     * again. Each run stops the other animation and posts the next run 2000 ms later.
     */
    private Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            frameCount++;
            if (frameCount % 2 == 0) {
                upGifImage.setVisibility(View.VISIBLE);
                downGifImage.setVisibility(View.GONE);
                downAnimation.stop();
                upAnimation.start();
            } else if (frameCount % 2 == 1) {
                upGifImage.setVisibility(View.GONE);
                downGifImage.setVisibility(View.VISIBLE);
                upAnimation.stop();
                downAnimation.start();
            }
            handler.postDelayed(flipRunnable, 2000);
        }
    };

    /**
     * Called from closeAndNotify just before the dialog dismisses.
     */
    public interface OnCloseListener {
        void onClosed();
    }
}
