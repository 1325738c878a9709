/*
 * Guides a new user through placing a first order with a coupon. showWithCoupon shows the dialog
 * and fills in one of two product variants. The user picks up or down, and submitOrder posts the
 * coupon order to one of two position URLs after setting an OrderSocketClient listener. Once the
 * HTTP request succeeds, the order ends either when the socket reports it created or when a
 * 10-second timer runs out. Both paths open PresentOrder, post the string "HomeGuideDialog" on
 * EventBus and dismiss. While showing, the dialog receives price lists and colors the live price
 * for the coupon's area against its opening price.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import network.RequestParams;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;

public class HomeGuideDialog extends Dialog {
    private TextView valueText;
    private TextView nameText;
    private TextView orderPriceText;
    private TextView winRateText;
    private TextView loseRateText;
    private TextView submitButton;
    private LinearLayout upLayout;
    private LinearLayout downLayout;
    private ImageView closeButton;
    private ImageView titleImage;

    private int redColor;
    private int greenColor;

    private Coupon coupon;

    private CountDownTimer timer;

    /**
     * Never reassigned, so onBackPressed always dismisses.
     */
    private boolean canDismissOnBack = true;
    /**
     * Chooses the endpoint in submitOrder: true posts to positionCurrentPriceUrl, false to
     * positionSettlePriceUrl.
     */
    private boolean upSelected;

    private Context context;

    public HomeGuideDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        // The user binding is sent at construction, before the dialog is shown or any order is
        // placed.
        OrderSocketClient.getInstance().sendBindingUser();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_58_create_order);
        // Resets the choice to up on each create. This must run before initViews, whose
        // refreshSelection paints the backgrounds from this value.
        setUpSelected(true);
        initViews();
    }

    /**
     * Price lists reach onEventMainThread only while registered: from each show to its dismiss
     * (onStop), so a dialog shown again gets prices again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        valueText = (TextView) findViewById(R.id.dialog_guide_value_tv);
        submitButton = (TextView) findViewById(R.id.dialog_guide_success_tv);
        upLayout = (LinearLayout) findViewById(R.id.dialog_guide_buy_up_ll);
        downLayout = (LinearLayout) findViewById(R.id.dialog_guide_buy_down_ll);
        closeButton = (ImageView) findViewById(R.id.dialog_guide_close_iv);
        nameText = (TextView) findViewById(R.id.tv_58_create_order_name);
        orderPriceText = (TextView) findViewById(R.id.tv_58_create_order_orderPrice);
        winRateText = (TextView) findViewById(R.id.tv_58_create_order_win);
        loseRateText = (TextView) findViewById(R.id.tv_58_create_order_lose);
        titleImage = (ImageView) findViewById(R.id.iv_58_create_order_photo);

        redColor = context.getResources().getColor(R.color.color_E6423F);
        greenColor = context.getResources().getColor(R.color.color_19AC18);
        upLayout.setOnClickListener(clickListener);
        downLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        refreshSelection();

        // Fallback that is started only after the order request succeeds. If no created event
        // arrives within 10 seconds, onFinish runs the same close-out as onOrderCreated. Its
        // onTick does nothing.
        timer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                context.startActivity(new Intent(context, PresentOrder.class));
                EventBus.getDefault().post("HomeGuideDialog");
                dismiss();
                // Re-enabling the button lets the same dialog instance submit again if it is shown
                // later.
                submitButton.setEnabled(true);
            }
        };
    }

    /**
     * show() runs first because updateContent writes to views that are only found in onCreate. If
     * the dialog is already showing, nothing happens, and the previous coupon and content stay.
     */
    public void showWithCoupon(Coupon coupon, String versionCode) {
        if (!isShowing()) {
            show();
            updateContent(coupon, versionCode);
        }
    }

    public void updateContent(Coupon coupon, String versionCode) {
        this.coupon = coupon;
        // A versionCode result of 1 shows the 58.0 variant with 10%/20%, and any other result
        // shows the 62.8 variant with 13%/30%. submitOrder picks its limits from coupon.value
        // through the same check.
        if(ProductCatalog.versionCode(versionCode) == 1) {
            titleImage.setImageResource(R.mipmap.dialog_buy_title);
            nameText.setText("铜龙鼎");
            orderPriceText.setText("58.0元/件");
            winRateText.setText("10%");
            loseRateText.setText("20%");
        }else {
            nameText.setText("银餐具");
            titleImage.setImageResource(R.mipmap.dialog_buy_title_62);
            orderPriceText.setText("62.8元/件");
            winRateText.setText("13%");
            loseRateText.setText("30%");
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_guide_buy_up_ll:
                    upSelected = true;
                    refreshSelection();
                    break;
                case R.id.dialog_guide_buy_down_ll:
                    upSelected = false;
                    refreshSelection();
                    break;
                case R.id.dialog_guide_success_tv:
                    submitOrder();
                    break;
                case R.id.dialog_guide_close_iv:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 新人购买体验券
     */
    public void submitOrder() {
        // There are three outcomes. With no coupon, a toast shows and the dialog dismisses. With
        // no mapped goods id (-1), a retry toast shows, the catalog reloads and the dialog stays
        // open for another try. Otherwise the order is sent.
        if (coupon == null) {
            ToastUtils.show("没有可用的券。");
            dismiss();
        } else if (new ProductCatalog().productIdFor(coupon.product.productId) == -1) {
            ToastUtils.show("下单失败，请稍后重试~");
            new ProductCatalog().reload();
        } else {
            // The button stays disabled until a created event, the timer's end or a request
            // failure re-enables it, which blocks duplicate orders while one is pending.
            submitButton.setEnabled(false);
            // The listener is set before the HTTP request goes out, so it is in place before the
            // server can create the order.
            OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
                @Override
                public void onOrderCreated(String orderNo) {
                    // Cancelling the fallback timer stops onFinish from repeating this close-out.
                    timer.cancel();
                    context.startActivity(new Intent(context, PresentOrder.class));
                    EventBus.getDefault().post("HomeGuideDialog");
                    dismiss();
                    submitButton.setEnabled(true);
                }

                @Override
                public void onOrderClosed(String orderNo) {

                }
            });
            // key and deviceId both carry the channel id, and token carries its encoded form.
            // goodsId repeats the catalog lookup checked above. Each order is for one item.
            RequestParams.Builder builder = new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(context))
                    .add("token", AppDataStore.getEncodedChannelId(context))
                    .add("deviceId", AppDataStore.getChannelId(context))
                    .add("productId", coupon.product.productId + "")
                    .add("goodsId", new ProductCatalog().productIdFor(coupon.product.productId) + "")
                    .add("area", coupon.product.area + "")
                    .add("number", "1")
                    .add("mobileNum", "" + UserPreferences.getUser(context).mobileNum);

            // These limits match the percentages updateContent displays: 10/20 when versionCode is
            // 1, otherwise 13/30.
            if (ProductCatalog.versionCode(coupon.value) == 1) {
                builder.add("toplimit", "10").add("Bottomlimit", "20");
            } else {
                builder.add("toplimit", "13").add("Bottomlimit", "30");
            }

            // Attaches the coupon's id and type, with isJuan set to 1.
            builder.add("isJuan", "1")
                    .add("CouponId", coupon.couponId + "")
                    .add("couponType", coupon.couponType + "");

            String url;
            if (upSelected) {
                url = ApiUrls.positionCurrentPriceUrl;
            } else {
                url = ApiUrls.positionSettlePriceUrl;
            }

            HttpClientManager.getInstance().sendRequest(url, builder.build(), null, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Success does not close the dialog. It starts the 10-second fallback, and the
                    // socket callback may end the order sooner.
                    timer.start();
                }

                @Override
                public void onFailure2(String errorNo, String errorMsg) {
                    // On failure, the timer is cancelled, the server message is shown and the
                    // button is restored before dismissing.
                    timer.cancel();
                    ToastUtils.show(errorMsg);
                    submitButton.setEnabled(true);
                    dismiss();
                }
            });
        }
    }

    public void setUpSelected(boolean upSelected) {
        this.upSelected = upSelected;
    }

    /**
     * The chosen side gets its selected background and the other side its unselected one.
     */
    private void refreshSelection() {
        if (upSelected) {
            upLayout.setBackgroundResource(R.mipmap.dialog_buy_up_bg);
            downLayout.setBackgroundResource(R.mipmap.dialog_buy_down_un_select_bg);
        } else {
            upLayout.setBackgroundResource(R.mipmap.dialog_buy_up_un_select_bg);
            downLayout.setBackgroundResource(R.mipmap.dialog_buy_down_bg);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted List<NewPriceEntity> while the dialog
     * is registered. Nothing happens without a coupon or without opening prices. The method finds
     * the product id for the coupon's area, then its opening close price, then sets the text and
     * color of the matching live price.
     */
    public void onEventMainThread(List<NewPriceEntity> list) {
        if (list != null && list.size() > 0
                && coupon != null
                && AppDataStore.openPriceEntities != null
                && AppDataStore.openPriceEntities.size() > 0) {
            String type = coupon.product.area;
            if (type != null) {
                int productId = 0;
                for (int j = 0; j < AppDataStore.goodsListEntities.size(); j++) {
                    // Matches any goods type containing area + "-P". A later match overwrites an
                    // earlier one, and productId stays 0 when nothing matches.
                    if (AppDataStore.goodsListEntities.get(j).type.contains(type + "-P")) {
                        productId = AppDataStore.goodsListEntities.get(j).productId;
                    }
                }
                double closePrice = 0;
                for (int k = 0; k < AppDataStore.openPriceEntities.size(); k++) {
                    if (AppDataStore.openPriceEntities.get(k).productId == productId) {
                        // close is parsed with parseDouble, so a non-numeric value throws
                        // NumberFormatException here. closePrice stays 0 when no entry matches.
                        closePrice = Double.parseDouble(AppDataStore.openPriceEntities.get(k).close);
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).productId == productId) {
                        double offSet = Double.parseDouble(list.get(i).productPrice) - closePrice;
                        // The offset is rounded to 2 places first. Example: 99.996 against a close
                        // of 100 gives -0.004, which rounds to 0.00 and shows red. 99.99 gives
                        // -0.01 and shows green.
                        if (StringUtils.round(offSet, 2, BigDecimal.ROUND_HALF_UP) >= 0) {
                            valueText.setTextColor(redColor);
                        } else {
                            valueText.setTextColor(greenColor);
                        }
                        valueText.setText(list.get(i).productPrice);
                    }
                }
            }
        }
    }

    /**
     * Pairs with the register call in onStart, which runs on each show.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (canDismissOnBack) {
            dismiss();
        }
    }
}
