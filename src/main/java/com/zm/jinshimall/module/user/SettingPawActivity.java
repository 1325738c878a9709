/*
 * Screen for resetting the fund password with an SMS code sent to the stored mobile number. The
 * hint shows that number masked. The send button starts a 60-second countdown and requests a code
 * of type "fundPassword". Two text watchers enable submit once the code has exactly 4 characters
 * and the password exactly 6. Submit posts the device fields, user id, new password and code to
 * ApiUrls.resetFundPasswordUrl and closes the screen on success. The countdown is created once in
 * onCreate and reused by every send.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.SmsRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.user.utils.UserPreferences;

public class SettingPawActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneHint;
    private EditText verifyCodeInput;
    private TextView sendCodeButton;
    private CountDownTimer countDownTimer;
    private EditText passwordInput;
    private TextView submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_paw);

        phoneHint = (TextView) findViewById(R.id.tv_setting_paw_phone);
        phoneHint.setText("将向 " + maskedPhone() + "发送短信验证码");
        sendCodeButton = (TextView) findViewById(R.id.tv_setting_paw_send);
        verifyCodeInput = (EditText) findViewById(R.id.et_setting_paw_yzm);
        passwordInput = (EditText) findViewById(R.id.et_setting_paw_paw);
        submitButton = (TextView) findViewById(R.id.tv_setting_paw_ok);

        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // submit is enabled once the code has 4 and the password 6 characters
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each watcher checks both fields, so submit is enabled whichever field is
                // completed last.
                if (editable.toString().length() == 4) {
                    if (passwordInput.getText().toString().length() == 6) {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 6) {
                    if (verifyCodeInput.getText().toString().length() == 4) {
                        submitButton.setEnabled(true);
                    }
                }
            }
        });

        // Runs 60000 ms with 1000 ms ticks. onTick shows the whole seconds left, so 59400 ms
        // remaining shows "59s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Makes the send button clickable again, undoing onClick, and restores its label.
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
            }
        };
    }

    /**
     * Keeps the first 3 characters and those at indexes 7 to 10, so 13812345678 becomes
     * 138****5678. The stored number must have at least 11 characters, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String maskedPhone() {
        String mobileNum = UserPreferences.getUser(getApplicationContext()).mobileNum;
        return mobileNum.substring(0, 3) + "****" + mobileNum.substring(7, 11);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_setting_paw_send:
                // Made unclickable before the countdown starts, so no new code can be requested
                // until onFinish. The timer starts without waiting for the outcome of the SMS
                // request.
                sendCodeButton.setClickable(false);
                countDownTimer.start();
                SmsRequests.sendVerificationCode(UserPreferences.getUser(getApplicationContext()).mobileNum, "fundPassword", getApplicationContext(), this);
                break;
            case R.id.tv_setting_paw_ok:
                // Disabled while the request is pending to stop duplicate submissions. onFailure2
                // enables it again; success closes the screen.
                submitButton.setEnabled(false);
                submitPassword();
                break;
        }
    }

    private void submitPassword() {
        // As in SettingActivity's logout, key and deviceId both carry the channel id and token
        // carries its encoded form. The + "" on each field only converts it to a String.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("userId", UserPreferences.getUser(getApplicationContext()).userId + "")
                .add("accountPassword", passwordInput.getText().toString() + "")
                .add("verifyCode", verifyCodeInput.getText().toString() + "")
                .build();
        // Uses sendRequest rather than the sendRequestShowingErrors call that logout uses;
        // failures reach the user through the toast in onFailure2.
        HttpClientManager.getInstance().sendRequest(ApiUrls.resetFundPasswordUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.show("修改支付密码成功");
                finish();
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
                // The text watchers cannot enable submit here, since they run only when the text
                // changes.
                submitButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests started with this activity as their tag.
        HttpClientManager.cancelRequests(this);
    }
}
