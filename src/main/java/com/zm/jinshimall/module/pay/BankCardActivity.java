/*
 * Screen for withdrawing money to a bank card. onCreate reads the amount, fund password and an
 * optional Bank from the Intent. If a Bank arrives, its details are filled in and the card number
 * and name are locked. It then asks asynchronously for an "out" order number, which it keeps in
 * orderNumber. The user can pick a bank type from a dialog, request an SMS code, which starts a
 * 60-second lockout on the send button, and submit. Submit checks the form, disables the OK button
 * and calls WithdrawApi.submitWithdraw. On success the screen closes. On failure, a
 * verification-code error lets the user retry after 2 s, and any other error closes the screen
 * after 1 s.
 */
package com.zm.jinshimall.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.SmsRequests;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.BankCradDialog;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.pay.entity.Bank;
import com.zm.jinshimall.module.pay.payment.PaymentApi;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;
import com.zm.jinshimall.module.user.utils.UserPreferences;

/**
 * Description: 银行卡提现页面
 */
public class BankCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText etBankCard;
    private EditText etUserName;
    private EditText etUserCard;
    private EditText etVerifyCode;
    private TextView tvBankType;
    private TextView etPhone;
    private TextView okButton;
    private TextView sendCodeButton;
    private CountDownTimer countDownTimer;
    /**
     * Defaults to -1 when the Intent has no amount, and is sent as text, so 100.0 goes out as
     * "100.0".
     */
    private double money;
    /**
     * Stays null until the order-number callback fires, and stays null if that request reports an
     * error, since onError does nothing.
     */
    private String orderNumber;
    private String fundPassword;
    /**
     * Optional prefilled card from the caller; null leaves every field editable.
     */
    private Bank bank;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_bankcard);

        initViews();
        Intent intent = getIntent();
        // Missing extra yields -1 rather than 0.
        money = intent.getDoubleExtra("money", -1);
        fundPassword = intent.getStringExtra("fundPassword");
        bank=(Bank) intent.getSerializableExtra("Bank");
        // Must follow initViews, since it writes into the views that initViews looks up.
        fillBankInfo();

        // "out" asks for an order number for money leaving the account; the recharge screen uses
        // "in".
        PaymentApi.requestOrderNum(getApplicationContext(), "out", new PaymentApi.OrderNumCallback() {
            @Override
            public void onOrderNumReceived(String orderNum) {
                orderNumber = orderNum;
            }

            @Override
            public void onError(String title, String content) {

            }
        });
    }

    /**
     * Prefills card number, bank name and holder name from the passed Bank. Only number and name
     * are locked, so the bank type can still be changed through the dialog.
     */
    private void fillBankInfo() {
        if (bank != null) {
            etBankCard.setText(bank.cardNo);
            tvBankType.setText(bank.cardName);
            etUserName.setText(bank.name);

            // Disabled fields keep their prefilled values out of the user's reach but are still
            // read on submit.
            etBankCard.setEnabled(false);
            etUserName.setEnabled(false);
        }
    }



    private void initViews() {
        etBankCard = (EditText) findViewById(R.id.et_bankcard_bankcard);
        tvBankType = (TextView)findViewById(R.id.et_bankcard_bankType);
        etUserName = (EditText) findViewById(R.id.et_bankcard_userName);
        etPhone = (TextView) findViewById(R.id.et_bankcard_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_bankcard_yzm);
        sendCodeButton = (TextView) findViewById(R.id.tv_bankcard_send);
        etUserCard = (EditText) findViewById(R.id.et_bankcard_userCrad);
        okButton = (TextView) findViewById(R.id.tv_bankcard_ok);


        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        tvBankType.setOnClickListener(this);

        //1分钟无法再次获取
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // Unlocks the send button only when the full minute has run out.
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The chosen bank name is put in tvBankType; that exact text is later used as the key
            // into WithdrawApi.bankCodeMap.
            case R.id.et_bankcard_bankType:
                BankCradDialog bankCradDialog= new BankCradDialog(this).setListener(new BankCradDialog.BankSelectListener() {
                    @Override
                    public void onBankSelected(String bank) {
                        tvBankType.setText(bank);
                    }
                });
                bankCradDialog.show();
                break;
            case R.id.tv_bankcard_send:
                // The code goes to the logged-in user's stored mobile number, not to the phone
                // field on screen, with the "withdraw" purpose.
                SmsRequests.sendVerificationCode(UserPreferences.getUser(getApplicationContext()).mobileNum,"withdraw", getApplicationContext(), this);
                // The lockout starts right after the request is sent, without waiting for its
                // result.
                countDownTimer.start();
                sendCodeButton.setClickable(false);
                break;
            case R.id.tv_bankcard_ok:
                String bankcard = etBankCard.getText().toString().trim();
                String bankType = tvBankType.getText().toString().trim();
                String userName = etUserName.getText().toString().trim();
                String verifyCode = etVerifyCode.getText().toString().trim();
                String userCard = etUserCard.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();

                // Card number length must be 15 to 20 characters inclusive; 14 or 21 is rejected
                // with a toast.
                if (bankcard.length() < 15 || bankcard.length() > 20) {
                    ToastUtils.show("请输入正确的银行卡号");
                    break;
                }

                if (bankType.length()==0) {
                    ToastUtils.show("请输入正确的银行类型");
                    break;
                }

                if (userName.length()==0) {
                    ToastUtils.show("请输入正确的姓名");
                    break;
                }
                // The verification code must be exactly 4 characters here.
                if (verifyCode.length() != 4) {
                    ToastUtils.show("请输入正确的验证码");
                    break;
                }
                // Disabling OK blocks duplicate submits while the request is in flight; only the
                // callbacks turn it back on.
                okButton.setEnabled(false);
                // Sends the order number, amount text, card number, the bank code looked up by
                // displayed bank name, the holder name, fund password, code, ID number and phone.
                WithdrawApi.submitWithdraw(getApplicationContext(), orderNumber, "" + money, bankcard,
                        WithdrawApi.bankCodeMap.get(bankType), userName, fundPassword, verifyCode,userCard,phone,
                        new HttpClientManager.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                // Closes the screen before the toast; re-enabling OK afterwards
                                // only matters if the finishing Activity is still shown.
                                BankCardActivity.this.finish();
                                ToastUtils.show("提现成功");
                                okButton.setEnabled(true);
                            }

                            @Override
                            public void onFailure2(String code, String message) {
                                // A failure counts as a code error if its code is
                                // VERIFY_CODE_NOT_MATCH or its message mentions 验证码. Any other
                                // failure shows a long toast through the application context, so
                                // it outlives the screen, then closes the screen after 1 s.
                                if (!code.equals("VERIFY_CODE_NOT_MATCH") && !message.contains("验证码")) {
                                    Toast.makeText(ApplicationEntrance.getInstance(), message+"*请重新确认信息（检查卡号是否正确）", Toast.LENGTH_LONG).show();
                                    okButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            BankCardActivity.this.finish();
                                        }
                                    }, 1000);
                                    return;
                                }
                                // On a code error the screen stays open: the code field is
                                // cleared, its hint turns red, and OK comes back after 2 s.
                                ToastUtils.show(message);
                                etVerifyCode.setText("");
                                etVerifyCode.setHint("请重新获取验证码");
                                etVerifyCode.setHintTextColor(getResources().getColor(R.color.color_E6423F));
                                okButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        okButton.setEnabled(true);
                                    }
                                }, 2000);
                            }
                        });
                break;
        }
    }
}
