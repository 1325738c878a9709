/*
 * Runs a seven-day check-in calendar. It fetches the user's check-in state from the server, marks
 * past days, and makes today's icon pulse and respond to taps while today is not yet checked in.
 * The constructor starts the first request, and each reply sets signedToday and day from the
 * response, then redraws the icons and title. Tapping today's icon sends the request again with
 * sign=false added and sets justSigned, so that reply opens a SignOkDialog with the day's reward
 * name and closes this dialog. The per-day arrays are indexed by day - 1.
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
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDialog extends Dialog implements View.OnClickListener {

    private TextView titleView, descView;
    /**
     * Filled in onCreate from photoIds and textIds; refreshIcons writes to them.
     */
    private ImageView[] photoViews;
    private TextView[] textViews;
    private View layout1, layout2, layout3, layout4;

    /**
     * Reward label per day, indexed by day - 1; it is also the text passed to the thank-you
     * dialog.
     */
    private String[] rewardNames = {
            "100金币", "60金币", "80金币",
             "200金币", "60金币", "80金币","300金币"};

    private int[] normalIcons = {
            R.mipmap.n_sign_in_1,
            R.mipmap.n_sign_in_2,
            R.mipmap.n_sign_in_3,
            R.mipmap.n_sign_in_4,
            R.mipmap.n_sign_in_5,
            R.mipmap.n_sign_in_6,
            R.mipmap.n_sign_in_7,
    };

    private int[] signedIcons = {
            R.mipmap.y_sign_in_1,
            R.mipmap.y_sign_in_2,
            R.mipmap.y_sign_in_3,
            R.mipmap.y_sign_in_4,
            R.mipmap.y_sign_in_5,
            R.mipmap.y_sign_in_6,
            R.mipmap.y_sign_in_7,
    };

    private int[] photoIds = {
            R.id.iv_sign_photo_1,
            R.id.iv_sign_photo_2,
            R.id.iv_sign_photo_3,
            R.id.iv_sign_photo_4,
            R.id.iv_sign_photo_5,
            R.id.iv_sign_photo_6,
            R.id.iv_sign_photo_7,

    };

    private int[] textIds = {
            R.id.tv_sign_text_1,
            R.id.tv_sign_text_2,
            R.id.tv_sign_text_3,
            R.id.tv_sign_text_4,
            R.id.tv_sign_text_5,
            R.id.tv_sign_text_6,
            R.id.tv_sign_text_7,

    };

    /**
     * Starts true, so the constructor's first request omits the sign field; it only turns false
     * from a server reply.
     */
    private boolean signedToday = true; // 是否已经签到
    private boolean justSigned = false; // 是否签到动作之后
    /**
     * 1-based day of the current run as returned by the server; 0 until the first reply.
     */
    private int day = 0; // 第几天签到

    private Context context;

    public SignDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        loadSignInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);

        findViewById(R.id.iv_sign_close).setOnClickListener(this);

        layout1 = findViewById(R.id.ll_sign_layout1);
        layout2 = findViewById(R.id.ll_sign_layout2);
        layout3 = findViewById(R.id.ll_sign_layout3);
        layout4 = findViewById(R.id.ll_sign_layout4);

        titleView = (TextView) findViewById(R.id.tv_sign_title);
        descView = (TextView) findViewById(R.id.tv_sign_desc);

        // Both arrays are sized from photoIds, so textIds and rewardNames need at least as many
        // entries.
        photoViews = new ImageView[photoIds.length];
        textViews = new TextView[photoIds.length];

        for (int i = 0; i < photoIds.length; i++) {
            photoViews[i] = (ImageView) findViewById(photoIds[i]);
            textViews[i] = (TextView) findViewById(textIds[i]);
            textViews[i].setText(rewardNames[i]);
        }
    }

    private void refreshIcons() {
        for (int i = 0; i < photoIds.length; i++) {
            // For day 3 not yet signed: indices 0 and 1 get the signed icons, index 2 pulses and
            // responds to taps, and indices 3 to 6 keep the normal icons.
            if (i < day - 1) {//已签到几天
                photoViews[i].setImageResource(signedIcons[i]);
            } else if(i == day - 1){//今天
                if (signedToday) {//签过了
                    photoViews[i].setImageResource(signedIcons[i]);
                } else {//还没签到
                    // Scales between 70 and 100 percent around the icon's centre; 500 ms with 4
                    // reverse repeats gives five passes, about 2.5 s in all.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f,
                            1.0f,0.7f,1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF,0.5f);
                    scaleAnimation.setDuration(500);//设置动画持续时间
                    scaleAnimation.setRepeatCount(4);
                    scaleAnimation.setInterpolator(new LinearInterpolator());//设置插值器
                    scaleAnimation.setRepeatMode(Animation.REVERSE);
                    photoViews[i].startAnimation(scaleAnimation);//开始动画

                    photoViews[i].setImageResource(normalIcons[i]);
                    textViews[i].getPaint().setFakeBoldText(true);//字体加粗
                    // Tapping today marks the next reply as the result of a check-in, then asks
                    // the server again.
                    photoViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            justSigned = true;
                            loadSignInfo();
                        }
                    });
                }
            } else {
                photoViews[i].setImageResource(normalIcons[i]);
            }
        }
    }

    private void updateTitle(){//设置title显示字体大小,颜色
        // Before today's check-in the streak counts only earlier days, so day 3 unsigned reads 2.
        // The spans cover the single character three from the end, the count's last digit, giving
        // it the accent colour and 24sp; with a two-digit count only the last digit would be
        // styled.
        String title = "已连续签到 " + (signedToday? day : day - 1) + " 天";
        SpannableString spanTitle = new SpannableString(title);
        spanTitle.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_588EE9)), title.length() - 3, title.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTitle.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.dimen_24sp)), title.length() - 3, title.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spanTitle);
    }

    private void loadSignInfo() {
        FormBody.Builder builder =new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("token", AppDataStore.getEncodedChannelId(ApplicationEntrance.getInstance()))
                .add("deviceId", AppDataStore.getChannelId(ApplicationEntrance.getInstance()))
                .add("userId", UserPreferences.getUser(ApplicationEntrance.getInstance()).userId + "");
        // The sign field is added only once a reply has said today is not signed yet.
        if (!signedToday){
            builder.add("sign","false");
        }

        HttpClientManager.getInstance().sendRequest(ApiUrls.signUrl, builder.build(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    object = object.getJSONObject("data");
                    if (object != null) {
                        // Both keys are required: a missing data object or key throws
                        // JSONException, which is routed to onFailure2 with a fixed message and
                        // shown as a toast.
                        signedToday = object.getBoolean("ifSign");
                        day = object.getInt("day");
                        refreshIcons();
                        updateTitle();
                        // After a check-in, the thank-you dialog gets the reward for the returned
                        // day, so day - 1 must be a valid index into rewardNames.
                        if (justSigned) {
                            new SignOkDialog(context).showReward(rewardNames[day - 1]);//签到成功后提示的感谢dialog
                            dismiss();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure2("","获取签到信息错误");
                }
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show( msg);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_close:
                dismiss();
                break;
        }
    }
}
