/*
 * Screen for topping up the balance from a bank card with an SMS-confirmed order. onCreate reads
 * the integer amount and requests an "in" order number. It then builds the views and loads any
 * saved card through WithdrawApi.requestWithdrawCode. showBank puts the loaded card, or an empty
 * one, into the bank field. It fills the form, makes each filled field read-only and shows a
 * summary with the card's last four digits. Deleting the card through a dialog reloads this state.
 * The send button submits card details through PaymentApi.submitBankCard and starts a 60-second
 * lockout. The details come from the form when no card is saved, or from the saved card otherwise.
 * The OK button confirms the 6-character code for orderNumber and closes the screen on success.
 */
package com.zm.jinshimall.module.pay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.BankCradDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.DeleteBankCardDialog;
import com.zm.jinshimall.module.pay.entity.Bank;
import com.zm.jinshimall.module.pay.payment.BankIcons;
import com.zm.jinshimall.module.pay.payment.PaymentApi;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 充值银行卡入口
 */
public class BankCardRechargeActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout bankInfoLayout;//银行卡相关的布局
    private ImageView bankIcon;
    private TextView bankNameText;
    /**
     * Opens the delete dialog, whose listener reloads the card.
     */
    private ImageView deleteBankButton;

    private EditText etBankCard;
    private TextView tvMoney;
    private EditText etUserName;
    private EditText etUserCard;
    private EditText etVerifyCode;
    private TextView tvBankType;
    private EditText etPhone;
    private TextView okButton;
    private TextView sendCodeButton;
    private CountDownTimer countDownTimer;


    /**
     * Set from the Intent; -1 when the extra is missing. Shown in tvMoney and sent as text, for
     * example 500 as "500".
     */
    private int money = 0;
    /**
     * Null until the "in" order-number callback fires; onError leaves it null.
     */
    private String orderNumber;

    private Bank bank = new Bank();

    private DeleteBankCardDialog.OnDeleteListener deleteListener = new DeleteBankCardDialog.OnDeleteListener() {
        @Override
        public void onDeleted() {
            //删除完成之后重新请求下 银行卡信息
            loadBankCard();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_recharge);
        // Read before initViews, which prints this amount into tvMoney.
        money = getIntent().getIntExtra("money", -1);

        //订单号
        PaymentApi.requestOrderNum(getApplicationContext(), "in", new PaymentApi.OrderNumCallback() {
            @Override
            public void onOrderNumReceived(String orderNum) {
                orderNumber = orderNum;
            }

            @Override
            public void onError(String title, String content) {

            }
        });
        // Must come before loadBankCard, whose callback writes into these views.
        initViews();

        loadBankCard();
    }

    /**
     * Asks the server for the saved card and passes the result to showBank. A non-blank
     * bankAccount in "data" counts as a saved card; otherwise an all-empty Bank is shown.
     */
    private void loadBankCard() {
        //请求银行卡信息
        WithdrawApi.requestWithdrawCode(getApplicationContext(), new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject item = json.getJSONObject("data");
                    // A missing "data" or key throws JSONException, which is only logged, so the
                    // form keeps whatever it showed before.
                    if (item.getString("bankAccount") != null && !"".equals(item.getString("bankAccount").trim())) {
                        Bank bank = new Bank();
                        bank.cardNo = item.getString("bankAccount");
                        bank.name = item.getString("name");
                        bank.certNo=item.getString("certNo");
                        bank.mobileNub=item.getString("phone");
                        // The server's bank value is turned into a display name, and that name
                        // also picks the icon.
                        bank.cardName = WithdrawApi.findBankNameByValue(item.getString("bank"));
                        bank.iconId = BankIcons.getBankIcon(bank.cardName);
                        showBank(bank);
                        bankInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        // An empty Bank makes showBank clear and unlock every field, and the
                        // summary row is hidden.
                        Bank bank = new Bank();
                        bank.cardNo = "";
                        bank.name = "";
                        bank.certNo="";
                        bank.mobileNub="";
                        bank.cardName = "";
                        showBank(bank);
                        bankInfoLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure2(String code, String message) {

            }
        });
    }

    /**
     * 展示银行卡信息
     *
     * @param bank
     */

    private void showBank(Bank bank) {
        // The send click reads this field. Until a card answer arrives it holds an empty Bank, so
        // the form is used.
        this.bank = bank;


        // TextUtils.isEmpty treats null and "" alike, so a null field shows as blank text.
        etBankCard.setText(TextUtils.isEmpty(bank.cardNo)? "" : bank.cardNo);
        tvBankType.setText(TextUtils.isEmpty(bank.cardName) ? "" : bank.cardName);
        etUserName.setText(TextUtils.isEmpty(bank.name) ? "" : bank.name);
        etUserCard.setText(TextUtils.isEmpty(bank.certNo) ? "" : bank.certNo);
        etPhone.setText(TextUtils.isEmpty(bank.mobileNub) ? "" : bank.mobileNub);

        // A field that already has a value becomes read-only via TYPE_NULL; an empty one accepts
        // text. The bank type view is clickable only when no bank name is known.
        etBankCard.setInputType(TextUtils.isEmpty(bank.cardNo)? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        tvBankType.setClickable(TextUtils.isEmpty(bank.cardName) ? true : false);
        etUserName.setInputType(TextUtils.isEmpty(bank.name) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        etUserCard.setInputType(TextUtils.isEmpty(bank.certNo) ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
        etPhone.setInputType(TextUtils.isEmpty(bank.mobileNub) ? InputType.TYPE_CLASS_TEXT  : InputType.TYPE_NULL);
        // Keeps the last four characters for the summary: a 16-digit number shows its final 4, and
        // a number of 4 characters or fewer shows whole.
        String cardId=bank.cardNo;
        int pos=cardId.length()>4?cardId.length()-4:0;
        String cardId1=cardId.substring(pos);
        bankNameText.setText(bank.cardName + "(尾号:" + cardId1+")");
        // An iconId of -1 leaves the icon view unchanged.
        if (bank.iconId != -1) {
            bankIcon.setImageResource(bank.iconId);
        }
    }


    private void initViews() {
        bankInfoLayout = (LinearLayout) findViewById(R.id.ll_bank_recharge);
        bankIcon = (ImageView) findViewById(R.id.iv_bank_recharge_photo);
        bankNameText = (TextView) findViewById(R.id.tv_bank_recharge_name);
        deleteBankButton = (ImageView) findViewById(R.id.iv_bank_recharge_delete);


        etBankCard = (EditText) findViewById(R.id.et_recharge_bankcard);
        tvMoney = (TextView) findViewById(R.id.tv_recharge_money);
        tvBankType=(TextView)findViewById(R.id.et_recharge_bankType);
        etUserName = (EditText) findViewById(R.id.et_recharge_userName);
        etPhone = (EditText) findViewById(R.id.et_recharge_phone);
        etVerifyCode = (EditText) findViewById(R.id.et_recharge_yzm);
        sendCodeButton = (TextView) findViewById(R.id.tv_recharge_send);
        etUserCard = (EditText) findViewById(R.id.et_recharge_userCard);
        okButton = (TextView) findViewById(R.id.tv_recharge_ok);

        // Hidden until loadBankCard finds a saved card.
        bankInfoLayout.setVisibility(View.GONE);
        tvMoney.setText("" + money);

        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        tvBankType.setOnClickListener(this);
        // Registers the delete button so onClick can open the delete dialog.
        deleteBankButton.setOnClickListener(this    );

        //1分钟无法再次获取
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setClickable(true);
                sendCodeButton.setText("获取验证码");
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_bank_recharge_delete:
                //删除银行卡
                DeleteBankCardDialog dialog = new DeleteBankCardDialog(v.getContext());
                // The dialog can't be dismissed by touching outside it, so the user must confirm
                // or cancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDeleteListener(deleteListener);
                dialog.showIfHidden();
                break;
            // The picked bank name goes into tvBankType; the form path uses that text as the key
            // into bankCodeMap.
            case R.id.et_recharge_bankType:
                BankCradDialog bankCradDialog= new BankCradDialog(this).setListener(new BankCradDialog.BankSelectListener() {
                    @Override
                    public void onBankSelected(String bank) {
                        tvBankType.setText(bank);
                    }
                });
                bankCradDialog.show();
                break;
            case R.id.tv_recharge_send:
                // No saved card number means the form is used. Checks run in order: phone, card
                // length 15 to 20, bank type, name, then an ID number of exactly 18 characters.
                // The first failing check shows a toast and stops.
                if (TextUtils.isEmpty(bank.cardNo)) {

                    String bankcard = etBankCard.getText().toString().trim();
                    String bankType = tvBankType.getText().toString().trim();
                    String userName = etUserName.getText().toString().trim();
                    String userCard = etUserCard.getText().toString().trim();

                    String phone = etPhone.getText().toString().trim();
                    // Validation runs on the raw text, while the trimmed copy is what gets sent.
                    if (!ScreenUtils.isValidPhone(etPhone.getText().toString())) {
                        ToastUtils.show("请输入正确的手机号码");
                        break ;
                    }
                    if (bankcard.length() < 15 || bankcard.length() > 20) {
                        ToastUtils.show("请输入正确的银行卡号");
                        break ;
                    }

                    if (bankType.length()==0) {
                        ToastUtils.show("请输入正确的银行类型");
                        break ;
                    }

                    if (userName.length()==0) {
                        ToastUtils.show("请输入正确的姓名");
                        break ;
                    }
                    if (userCard.length() != 18) {
                        ToastUtils.show("请输入正确的身份证号");
                        break ;
                    }
                    // Sends the order number, amount text, bank code, card, holder name, the
                    // entered phone, the logged-in user's mobile and the ID number. No callback is
                    // passed, and the lockout starts right away.
                    PaymentApi.submitBankCard(tvMoney.getContext(), orderNumber, "" + money, WithdrawApi.bankCodeMap.get(bankType),
                            bankcard, userName, phone, UserPreferences.getUser(v.getContext()).mobileNum,userCard);

                    countDownTimer.start();
                    sendCodeButton.setClickable(false);
                    break;
                }

                // Saved-card path: the bank name, card number and holder name must all be present.
                if (TextUtils.isEmpty(bank.cardName) || TextUtils.isEmpty(bank.cardNo)
                        || TextUtils.isEmpty(bank.name)) {
                    ToastUtils.show("请输入完整信息");
                    break;
                }
                // If the saved card lacks a phone or an ID, both are taken from the form and
                // written into the bank field. A later tap then takes the next branch with the
                // stored values.
                if (TextUtils.isEmpty(bank.mobileNub) || TextUtils.isEmpty(bank.certNo)) {
                    bank.mobileNub = etPhone.getText().toString().trim();
                    bank.certNo = etUserCard.getText().toString().trim();
                    PaymentApi.submitBankCard(tvMoney.getContext(), orderNumber, "" + money, WithdrawApi.bankCodeMap.get(bank.cardName),
                            bank.cardNo, bank.name, bank.mobileNub, UserPreferences.getUser(v.getContext()).mobileNum,bank.certNo);

                    countDownTimer.start();
                    sendCodeButton.setClickable(false);
                    break;
                }
                // Phone and ID are already saved on the card, so everything is sent from it
                // without reading the form.
                if (!TextUtils.isEmpty(bank.mobileNub) && !TextUtils.isEmpty(bank.certNo)) {

                    PaymentApi.submitBankCard(tvMoney.getContext(), orderNumber, "" + money, WithdrawApi.bankCodeMap.get(bank.cardName),
                            bank.cardNo, bank.name, bank.mobileNub, UserPreferences.getUser(v.getContext()).mobileNum,bank.certNo);

                    countDownTimer.start();
                    sendCodeButton.setClickable(false);
                }
                break;
            case R.id.tv_recharge_ok:
                String verifyCode = etVerifyCode.getText().toString().trim();

                // The code must be exactly 6 characters on this screen.
                if (verifyCode.length() != 6) {
                    ToastUtils.show("请输入正确的验证码");
                    break;
                }
                // OK stays disabled until a failure re-enables it after 2 s; success closes the
                // screen instead.
                okButton.setEnabled(false);
                // Confirms against the order number from onCreate. Success closes the screen, and
                // failure re-enables submit after 2 s.
                PaymentApi.confirmVerifyCode(tvMoney.getContext(), verifyCode, UserPreferences.getUser(v.getContext()).mobileNum,
                        orderNumber, new HttpClientManager.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                ToastUtils.show("充值订单已提交");
                                BankCardRechargeActivity.this.finish();
                            }

                            @Override
                            public void onFailure2(String code, String message) {
                                ToastUtils.show(message);
                                new Handler().postDelayed(new Runnable() {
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
