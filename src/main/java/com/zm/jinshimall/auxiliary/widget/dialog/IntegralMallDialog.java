/*
 * Shows a bottom-anchored, full-width sheet for redeeming one points-mall item for coins, then
 * reports the result. The caller hands over the item with setMall before the first show, because
 * onCreate binds the views and fills them from that item only once. Tapping the exchange button
 * posts the redemption form, and the server reply decides what appears next: a shared
 * MallResultsDialog with the success or failure layout, or a toast with the message. A successful
 * exchange also posts an EventBus event carrying the string "IntegralMallDialog" so other screens
 * can react, and every reply closes this dialog.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import okhttp3.FormBody;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.ActivityIntegralMall;
import com.zm.jinshimall.module.user.entity.IntegralMall;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

/**
 * 积分商城兑换
 */

public class IntegralMallDialog extends Dialog implements View.OnClickListener {

    TextView ticketView;
    TextView nameView;
    TextView goldNumberView; //我的积分
    TextView buckleNumberView;//需要积分
    TextView exchangeView;

    /**
     * Created once in onCreate and reused for every exchange reply; exchange is only reachable
     * after that, since its button is bound in the same pass.
     */
    MallResultsDialog resultsDialog;

    /**
     * Item being redeemed; it must be set before the first show and before exchange, which reads
     * its activityCode and gold.
     */
    IntegralMall mall;

    private Context context;

    public void setMall(IntegralMall mall) {
        this.mall = mall;
    }

    public IntegralMallDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_integral_mall);

        // Anchors the window to the bottom of the screen and stretches it to the full screen
        // width; the attributes are changed in place and then written back so the window applies
        // them.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = ScreenUtils.getScreenWidth(getContext()) ;
        onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
        bindViews();
        resultsDialog = new MallResultsDialog(context);

    }

    private void bindViews() {
        findViewById(R.id.iv_dialog_integral_mall_close).setOnClickListener(this);
        ticketView = (TextView) findViewById(R.id.tv_dialog_integral_mall_ticket);
        nameView = (TextView) findViewById(R.id.tv_dialog_integral_mall_name);
        goldNumberView = (TextView) findViewById(R.id.tv_dialog_integral_mall_goldNumber);
        buckleNumberView = (TextView) findViewById(R.id.tv_dialog_integral_mall_buckleNumber);
        exchangeView = (TextView) findViewById(R.id.tv_dialog_integral_mall_exchange);
        exchangeView.setOnClickListener(this);

        // With no item set, the labels keep their layout text. For a ticket of 20 the text is "¥
        // 20", and span 0..1 covers only the currency sign, drawing it at 11sp in the default
        // typeface.
        if (mall!=null) {
            String price = "¥ " + mall.ticket;
            SpannableString spanPrice = new SpannableString(price);
            spanPrice.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.dimen_11sp)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanPrice.setSpan(new TypefaceSpan("default"), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ticketView.setText(spanPrice);
            nameView.setText(mall.name+ mall.buyNum +"件");
            buckleNumberView.setText(""+mall.gold);
            // The balance comes from a static field on the mall activity, so it shows whatever
            // value that field held when the views were bound.
            goldNumberView.setText(""+ActivityIntegralMall.coinBalance);
        }
    }

    /**
     * Dismisses only while showing, so the close icon and both reply paths can call it without
     * checking first.
     */
    public void close(){
        if (isShowing()) dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_integral_mall_close:
                close();
                break;
            case R.id.tv_dialog_integral_mall_exchange://兑换
                exchange();
                break;
        }
    }

    //兑换
    private void exchange() {

        // The key and deviceId fields both carry the channel id, token carries its encoded form,
        // and coin is the item's gold cost sent as text.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("userId", UserPreferences.getUser(ApplicationEntrance.getInstance()).userId + "")
                .add("activityCode", mall.activityCode)
                .add("coin", mall.gold + "")
                .build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.buyCouponUrl, params, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // The status must be set before showIfHidden, because the results dialog reads it
                // when it first builds its views.
                resultsDialog.setStatus(1);
                resultsDialog.showIfHidden();
                EventBus.getDefault().post("IntegralMallDialog");
                close();
            }

            @Override
            public void onFailure2(String code, String msg) {
                // Only a failure message containing the insufficient-coins text opens the results
                // dialog in its failure layout; any other failure is shown as a toast. Both paths
                // then close this dialog.
                if (msg.contains("金币不足")){
                    resultsDialog.setStatus(0);
                    resultsDialog.showIfHidden();
                }else {
                    ToastUtils.show( msg);
                }
                close();
            }
        });



    }
}
