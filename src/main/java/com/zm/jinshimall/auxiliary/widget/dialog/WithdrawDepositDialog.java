/*
 * Asks for a six-character account password before a withdrawal, checks it with the server, and
 * passes it on only if the server accepts it. Confirm disables itself, checks the length locally
 * and posts the password. Both server callbacks enable it again, so a second request cannot start
 * while one is pending. On acceptance the listener from setOnSuccessListener receives the password
 * and the dialog closes. The other button opens SettingPawActivity and closes the dialog.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import okhttp3.FormBody;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.module.user.SettingPawActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositDialog extends Dialog {

    private OnSuccessListener successListener;
    private EditText passwordField;
    private TextView confirmButton;
    private Context context;

    public WithdrawDepositDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_deposit);
        findViewById(R.id.iv_withdraw_deposit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        findViewById(R.id.withdraw_deposit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SettingPawActivity from the stored context and then closes the dialog.
                context.startActivity(new Intent(context, SettingPawActivity.class));
                dismissDialog();
            }
        });
        initView();
    }

    private void submitPassword(final String password) {
        // deviceId gets the same channel id as key.
        FormBody params = new FormBody.Builder()
                .add("key", AppDataStore.getChannelId(context))
                .add("token", AppDataStore.getEncodedChannelId(context))
                .add("deviceId", AppDataStore.getChannelId(context))
                .add("userId", "" + UserPreferences.getUser(context).userId)
                .add("accountPassword", password)
                .build();

        HttpClientManager.getInstance().sendRequest(ApiUrls.verifyPwdUrl, params, null, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Enabled again before parsing, so a response that fails to parse, which only
                // prints a stack trace, still leaves the button usable.
                confirmButton.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String body = jsonObject.getString("data");
                    // Acceptance is detected by the "data" text containing "通过"; any other text is
                    // shown as a toast.
                    if (body.contains("通过")) {
                        // successListener must be set before a password can be accepted, since it
                        // is called without a null check.
                        successListener.onSuccess(password);
                        dismiss();
                    } else {
                        ToastUtils.show(body);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String errorCode, String errorMsg) {
                confirmButton.setEnabled(true);
                ToastUtils.show(errorMsg);
            }
        });
    }

    private void initView() {
        passwordField = (EditText) findViewById(R.id.withdraw_deposit_et);
        confirmButton = (TextView) findViewById(R.id.withdraw_deposit_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setEnabled(false);
                String text = passwordField.getText().toString();
                // Only the length is checked, so any six characters are sent. Example: "12345"
                // re-enables the button and shows the hint without a request.
                if (text.length() == 6) {
                    submitPassword(text);
                } else {
                    confirmButton.setEnabled(true);
                    ToastUtils.show("请输入正确的密码");
                }
            }
        });
    }

    /**
     * No-op when not showing; returns this so calls can be chained.
     */
    public WithdrawDepositDialog dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
        return this;
    }

    /**
     * Shows only when not already visible and returns this for chaining.
     */
    public WithdrawDepositDialog showDialog() {
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public void setOnSuccessListener(OnSuccessListener successListener) {
        this.successListener = successListener;
    }

    public interface OnSuccessListener {
        void onSuccess(String password);
    }
}
