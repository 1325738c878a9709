/*
 * Logs in or registers with a phone number and a four-digit SMS code on one screen. registerMode,
 * set by the tabs, chooses the SMS purpose, the submit URL, the button text and whether the
 * agreement link shows. The send button starts a 60-second countdown that keeps it unclickable.
 * The submit button disables itself until the reply arrives, and on success the parsed user is
 * saved before the screen finishes.
 */
package com.zm.jinshimall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.SmsRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;
import com.zm.jinshimall.auxiliary.util.DateUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.home.entity.FirstRegisterEventEntity;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+短信验证码 登录/注册。int extra "select" 为 1 时打开注册页，否则登录页。
 * 成功后保存用户(login、exchangeLogin 均为 true)并关闭；注册成功再发送首次注册事件。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView loginTab, registerTab;
    private EditText phoneInput, codeInput;
    private TextView sendCodeButton, submitButton, agreementText;
    private CountDownTimer countDownTimer;
    /**
     * Only setRegisterMode writes it, so the tab selection, button text and agreement visibility
     * always match it.
     */
    private boolean registerMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginTab = (TextView) findViewById(R.id.tv_login_tab_login);
        registerTab = (TextView) findViewById(R.id.tv_login_tab_register);
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        codeInput = (EditText) findViewById(R.id.et_login_code);
        sendCodeButton = (TextView) findViewById(R.id.tv_login_send);
        submitButton = (TextView) findViewById(R.id.tv_login_ok);
        agreementText = (TextView) findViewById(R.id.tv_login_agreement);
        loginTab.setOnClickListener(this);
        registerTab.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // Any value but 1, including a missing extra (default 0), opens in login mode.
        setRegisterMode(getIntent().getIntExtra("select", 0) == 1);

        // Counts down 60 s in 1 s steps; a tick with 42300 ms left shows 42s, because the integer
        // division drops the fraction.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Made clickable again here once the minute ends, and the label goes back to its
                // idle text.
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
            }
        };
    }

    private void setRegisterMode(boolean register) {
        registerMode = register;
        loginTab.setSelected(!register);
        registerTab.setSelected(register);
        submitButton.setText(register ? "注册" : "登录");
        agreementText.setVisibility(register ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        String phone = phoneInput.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_login_tab_login:
                setRegisterMode(false);
                break;
            case R.id.tv_login_tab_register:
                setRegisterMode(true);
                break;
            case R.id.tv_login_send:
                if (!ScreenUtils.isValidPhone(phone)) {
                    ToastUtils.show("请输入正确的手机号");
                    return;
                }
                // Made unclickable before the timer starts, so repeated taps cannot send several
                // codes during the countdown.
                sendCodeButton.setClickable(false);
                countDownTimer.start();
                // The purpose follows the tab selected at tap time: register or login.
                SmsRequests.sendVerificationCode(phone, registerMode ? "register" : "login", getApplicationContext(), this);
                break;
            case R.id.tv_login_ok:
                if (!ScreenUtils.isValidPhone(phone)) {
                    ToastUtils.show("请输入正确的手机号");
                } else if (codeInput.getText().toString().trim().length() != 4) {
                    ToastUtils.show("请输入正确的验证码");
                } else {
                    // Disabled until the reply arrives, so a double tap cannot send two requests;
                    // onFailure2 enables it again.
                    submitButton.setEnabled(false);
                    submit(phone, codeInput.getText().toString().trim());
                }
                break;
            case R.id.tv_login_agreement:
                SchemeRouter.openScheme(this, SchemeConfig.scheme + "://" + SchemeConfig.host +
                        "/jump?url=" + ApiUrls.serviceAgreementsUrl);
                break;
        }
    }

    private void submit(final String phone, String code) {
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("mobileNum", phone)
                .add("verifyCode", code)
                .add("versionType", "2")
                .build();
        // Captured now, so switching tabs while the request runs cannot change which success text
        // shows or whether the register event is posted.
        final boolean register = registerMode;
        HttpClientManager.getInstance().sendRequest(register ? ApiUrls.registerUrl : ApiUrls.loginUrl, params, this, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    UserEntity user = new UserEntity();
                    user.userId = DateUtils.optInt(data, "userId");
                    user.userName = DateUtils.optString(data, "userName");
                    // Falls back to the typed number when the reply has no mobileNum.
                    user.mobileNum = data.has("mobileNum") ? data.getString("mobileNum") : phone;
                    user.avatarPic = DateUtils.optString(data, "avatarPic");
                    user.roleType = DateUtils.optInt(data, "roleType");
                    user.isRecharge = DateUtils.optInt(data, "isRecharge");
                    user.isRedpacket = DateUtils.optInt(data, "isRedpacket");
                    user.status = DateUtils.optInt(data, "status");
                    user.token = DateUtils.optString(data, "token");
                    user.login = true;
                    user.exchangeLogin = true;
                    UserPreferences.saveUser(getApplicationContext(), user);
                    ToastUtils.show(register ? "注册成功" : "登录成功");
                    // 首次注册成功的事件，用户先保存，订阅者据此判断已登录
                    if (register) {
                        EventBus.getDefault().post(new FirstRegisterEventEntity(FirstRegisterEventEntity.FIRST_REGISTER));
                    }
                    // Runs last, after saving and the event, so the screen closes only on a fully
                    // parsed reply.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure takes the same path as a server error: a toast and a
                    // re-enabled submit button, with the screen kept open.
                    onFailure2("", "登录信息解析出错");
                }
            }

            @Override
            public void onFailure2(String code, String msg) {
                ToastUtils.show(msg);
                submitButton.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown, so its callbacks no longer touch this screen's views after destroy.
        countDownTimer.cancel();
        // this is the same object passed to sendRequest in submit and to sendVerificationCode.
        HttpClientManager.cancelRequests(this);
    }
}
