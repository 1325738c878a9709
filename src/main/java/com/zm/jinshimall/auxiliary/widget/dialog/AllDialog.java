/*
 * Builds one reusable result dialog whose picture, title, amount line and action button are filled
 * by one of several show methods. The public show methods first check that the dialog is not
 * already visible. showBlank shows the window and resets the amount line and button listener; the
 * caller then writes its own content and stores a tag on the button. onClick reads that tag,
 * together with the isZhongjiang flag set by showRandomPrize, to pick a screen or scheme to open,
 * then closeDialog dismisses the dialog and finishes any activity given to setActivity.
 * checkEligibility asks the server first and, from the reply, shows either the voucher screen or
 * the loss result.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import network.RequestParams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.trade.service.ProductCatalog;
import com.zm.jinshimall.module.user.ExperienceVoucherActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AllDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for starting activities and reading resources from click handlers and async callbacks.
     */
    private Context context;
    /**
     * Optional. When it is set, closeDialog finishes it after dismissing, so both buttons also
     * close the screen behind the dialog.
     */
    private Activity activity;
    private TextView closeText;
    private ImageView photoImage;
    private TextView titleText, descText;
    private TextView winMoneyText;
    private int highlightColor;
    /**
     * Three tip rows of {title, button text}, indexed by the random position in showRandomPrize.
     * The same index becomes the button tag that onClick maps to a page or screen.
     */
    private String[][] textDescs = {{"了解订货策略，可获利翻倍哦~", "了解订货策略"}, {"设置止盈止损\n可控制亏损风险哦~", "设置止盈止损"}, {"学习更多订货知识\n其实盈利真的很简单哦~", "去学习"}};
    /**
     * Switches onClick between the tip table (true) and the order-result table (false). Only
     * showRandomPrize assigns it, and it stays true for the rest of this instance's life.
     */
    private boolean isZhongjiang = false;

    /**
     * Five rows of {title, button text}, indexed by the type passed to showOrderResult. Rows 0-2
     * share their text and differ only in picture and amount line.
     */
    private String[][] title_desc = {{"前500名首充用户\n可获得 62.8元 现金券哦", "去领券"},
            {"前500名首充用户\n可获得 62.8元 现金券哦", "去领券"},
            {"前500名首充用户\n可获得 62.8元 现金券哦", "去领券"},
            {"邀请好友一起玩\n最高可领 5% 服务费提成哦", "邀请好友"},
            {"本次未盈利\n成功者绝不放弃，加油哦~", "再来一单"}};


    /**
     * highlightColor is used for every highlighted span.
     */
    public AllDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        Resources resources = context.getResources();
        highlightColor = resources.getColor(R.color.color_E6423F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // These attributes are applied after setContentView, so the dialog spans the full screen
        // width and is only as tall as its layout.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        initView();
    }

    private void initView() {
        photoImage = (ImageView) findViewById(R.id.tv_g_dialog_photo);
        winMoneyText = (TextView) findViewById(R.id.tv_dialog_winMoney);
        titleText = (TextView) findViewById(R.id.tv_dialog_title);
        descText = (TextView) findViewById(R.id.tv_dialog_desc);
        closeText = (TextView) findViewById(R.id.tv_dialog_close);
        // setFlags replaces the paint's whole flag set with just the underline flag, so
        // antialiasing is switched back on right after.
        closeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        closeText.getPaint().setAntiAlias(true);
        // Both taps reach onClick below, which tells them apart by view id.
        descText.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    /**
     * Returns this so it can be chained before a show call.
     */
    public AllDialog setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }


    /**
     * Shows the dialog with no amount line and the button routed by its tag in onClick, so a
     * result shown again on this instance keeps none of the last one's parts.
     */
    private void showBlank() {
        show();
        winMoneyText.setVisibility(View.GONE);
        descText.setOnClickListener(this);
    }

    //type 0:未充值下单,1:未充值亏损,2:未充值盈利,3:已充值盈利,4:已充值亏损
    public void showOrderResult(int type, double profit) {
        // Types outside 0-4 and calls while already showing do nothing. Showing comes first because
        // the first show() runs onCreate, which creates the views written below.
        if (isShowing() == false && type >= 0 && type <= 4) {
            showBlank();
            String title;
            int index;
            switch (type) {
                case 0:
                    photoImage.setImageResource(R.mipmap.no_recharge_create_order_ok);
                    title = title_desc[0][0];
                    // indexOf finds the amount inside the title, and the span length of 5 is the
                    // length of "62.8元", so only the amount and its unit are coloured.
                    index = title.indexOf("62.8元");
                    SpannableString s = new SpannableString(title);
                    s.setSpan(new ForegroundColorSpan(highlightColor), index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(s);
                    break;
                case 1:
                    photoImage.setImageResource(R.mipmap.no_recharge_tui_order_loss);
                    title = title_desc[1][0];
                    index = title.indexOf("62.8元");
                    SpannableString s2 = new SpannableString(title);
                    s2.setSpan(new ForegroundColorSpan(highlightColor), index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(s2);
                    break;
                case 2:
                    photoImage.setImageResource(R.mipmap.no_recharge_tui_order_win);
                    title = title_desc[2][0];
                    index = title.indexOf("62.8元");
                    SpannableString s3 = new SpannableString(title);
                    s3.setSpan(new ForegroundColorSpan(highlightColor), index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(s3);

                    winMoneyText.setVisibility(View.VISIBLE);
                    // Example: profit 12.5 gives "本单赚了12.5元…". The span runs from 4, right after
                    // the four-character prefix, to 4 + length("12.5元") = 9.
                    SpannableString s4 = new SpannableString("本单赚了" + profit + "元，赶紧充值尝试更高盈利");
                    s4.setSpan(new ForegroundColorSpan(highlightColor), 4, (profit + "元").length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    winMoneyText.setText(s4);
                    break;
                case 3:
                    photoImage.setImageResource(R.mipmap.yes_recharge_tui_order_win);
                    title = title_desc[3][0];
                    // The span length of 2 matches "5%".
                    index = title.indexOf("5%");
                    SpannableString s5 = new SpannableString(title);
                    s5.setSpan(new ForegroundColorSpan(highlightColor), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleText.setText(s5);
                    winMoneyText.setVisibility(View.VISIBLE);
                    SpannableString s6 = new SpannableString("本单赚了" + profit + "元");
                    s6.setSpan(new ForegroundColorSpan(highlightColor), 4, (profit + "元").length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    winMoneyText.setText(s6);
                    break;
                case 4:
                    photoImage.setImageResource(R.mipmap.yes_recharge_tui_order_loss);
                    // The loss row has no highlighted part, so it is set as plain text.
                    title = title_desc[4][0];
                    titleText.setText(title);
                    break;
            }
            // The button text comes from the same row as the title. The tag stores the type so
            // onClick can route the tap.
            descText.setText(title_desc[type][1]);
            descText.setTag(Integer.valueOf(type));
        }
    }

    //盈利分享弹窗
    public void showProfitShare(final double profit) {
        if (isShowing() == false) {
            showBlank();
            // The count arrives asynchronously, so the dialog is already visible with whatever its
            // views last held until onSuccess fills them.
            UserRequests.getInviteReward(-1, new UserRequests.BalanceCallback() {
                @Override
                public void onSuccess(double d) {
                    // The value is truncated to int. Three or more gives the short title; fewer
                    // shows the count and the coupon offer.
                    int count = (int) d;
                    if (count >= 3) {
                        photoImage.setImageResource(R.mipmap.dialog_win_3);
                        titleText.setText("快去与好友分享盈利喜悦吧！");
                        String money = profit + "元";
                        SpannableString s7 = new SpannableString("盈利" + money);
                        s7.setSpan(new ForegroundColorSpan(highlightColor), 2, money.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        winMoneyText.setVisibility(View.VISIBLE);
                        winMoneyText.setText(s7);
                    } else {
                        photoImage.setImageResource(R.mipmap.dialog_win_1);
                        String title = "单日分享至微信群(" + count + "次)\n可获得 8.8元 现金券哦";
                        int index = title.indexOf("8.8元");
                        SpannableString s = new SpannableString(title);
                        s.setSpan(new ForegroundColorSpan(highlightColor), index, index + "8.8元".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Example: count 1 gives "(1次)". indexOf("(") and indexOf(")") + 1 bound
                        // the whole bracket, which gets a 14sp size and the darker colour instead
                        // of the highlight.
                        s.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.dimen_14sp)), title.indexOf("("), title.indexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_151515)), title.indexOf("("), title.indexOf(")") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleText.setText(s);
                        String money = profit + "元";
                        SpannableString s2 = new SpannableString("盈利" + money + "，快去与好友分享盈利喜悦吧");
                        s2.setSpan(new ForegroundColorSpan(highlightColor), 2, money.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        winMoneyText.setVisibility(View.VISIBLE);
                        winMoneyText.setText(s2);
                    }
                    descText.setText("邀请好友");
                    // Replaces the dialog's own listener on descText until the next show.
                    descText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the sharing dialog, then closes only this dialog. Unlike
                            // closeDialog, this leaves the activity open.
                            new InviteFriendDialog(context, ApiUrls.weChatHtmlUrl, "爽！本月的早饭有着落啦！",
                                    "专业小额投资APP，门槛低，收益高，一键下单，盈利可提现！", true).showDialog();
                            dismiss();
                        }
                    });
                }
            });
        }
    }

    //随机展示一条订货提示
    public void showRandomPrize() {
        if (isShowing() == false) {
            showBlank();
            isZhongjiang = true;
            // nextInt(3) yields 0, 1 or 2, one row of textDescs. Row 1 gets its own picture; rows
            // 0 and 2 share one.
            int position = new Random().nextInt(3);
            if (position == 1) {
                photoImage.setImageResource(R.mipmap.yes_recharge_create_order_ok_winloss);
            } else {
                photoImage.setImageResource(R.mipmap.yes_recharge_create_order_ok);
            }
            titleText.setText(textDescs[position][0]);
            descText.setText(textDescs[position][1]);
            // With isZhongjiang set, onClick reads this tag as a tip index: 0 and 2 open web
            // pages, and 1 opens PresentOrder.
            descText.setTag(Integer.valueOf(position));
        }
    }

    //请求接口判断是否赠送现金券
    public void checkEligibility() {
        if (isShowing() == false) {
            // Sends the channel id as both key and deviceId, its encoded form as token, and the
            // stored user's mobile number. The dialog is shown only from the reply.
            HttpClientManager.getInstance().sendRequest(ApiUrls.ifThreeSendCouponUrl, new RequestParams.Builder()
                    .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                    .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                    .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                    .add("mobileNum", UserPreferences.getUser(ApplicationEntrance.getInstance()).mobileNum)
                    .build(), new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String rawData) {
                    try {
                        JSONObject object = new JSONObject(rawData);
                        // A true "data" field grants the voucher. A reply that is not JSON or
                        // lacks a boolean there is only logged, and no dialog appears.
                        if (object.getBoolean("data")) {
                            showExperienceVoucher();//中奖
                        } else {
                            showLossResult();//未中奖
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure2(String code, String msg) {
                    // A failed request is handled the same way as a false reply.
                    showLossResult();
                }
            });
        }
    }

    /**
     * Calls showBlank() with no isShowing check, unlike the public entry points.
     */
    private void showExperienceVoucher() {
        // If the dialog is already up, show() keeps it on screen and the content written below
        // replaces what was there.
        showBlank();
        photoImage.setImageResource(R.mipmap.no_recharge_tui_order_loss);
        // ProductCatalog.version is used as the coupon amount. The span covers that value plus
        // "元", starting wherever indexOf finds it.
        String title = "星河再送您 " + ProductCatalog.version + "元 现金券\n尝试多购几单成为订货达人";
        int index = title.indexOf(ProductCatalog.version + "元");
        SpannableString s = new SpannableString(title);
        s.setSpan(new ForegroundColorSpan(highlightColor), index, (ProductCatalog.version + "元").length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(s);
        descText.setText("立即使用");
        // Tag 58 is the voucher case in onClick's order-result branch, which opens
        // ExperienceVoucherActivity.
        descText.setTag(Integer.valueOf(58));
    }

    private void showLossResult() {
        // Reuses the type-1 layout. The zero profit is never displayed, because type 1 leaves the
        // amount line hidden.
        showOrderResult(1, 0);
    }

    public void closeDialog() {
        dismiss();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_dialog_desc:
                if (isZhongjiang) {
                    // Tags 0-2 here come from showRandomPrize's tip index.
                    switch ((Integer) view.getTag()) {
                        case 0://机会型1
                            SchemeRouter.openScheme(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.chanceHtmlUrl);
                            break;
                        case 1://盈亏平衡
                            context.startActivity(new Intent(context, PresentOrder.class));
                            break;
                        case 2://新手型2
                            SchemeRouter.openScheme(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.beginnerHtmlUrl);
                            break;
                    }
                } else {
                    // Types 0-2 all lead to recharge, 3 to the invite page and 4 to the home tab.
                    // Tag 58 from showExperienceVoucher leads to the voucher screen.
                    switch ((Integer) view.getTag()) {
                        case 0://去充值
                        case 1:
                        case 2://去充值
                            context.startActivity(new Intent(context, RechargeActivity.class));
                            break;
                        case 3://邀请
                            SchemeRouter.openScheme(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/jump?url=" + ApiUrls.inviteHtmlUrl);
                            break;
                        case 4://再来一单
                            SchemeRouter.openScheme(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host + "/native?name=home&index=1");
                            break;
                        case 58://抽中体验券
                            context.startActivity(new Intent(context, ExperienceVoucherActivity.class));
                            break;
                    }
                }
                // Every button tap then closes the dialog and its activity, whichever target was
                // opened.
                closeDialog();
                break;
            case R.id.tv_dialog_close:
                closeDialog();
                break;
        }
    }
}
