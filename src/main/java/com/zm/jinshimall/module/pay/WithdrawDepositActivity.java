/*
 * Runs the withdrawal form: it checks once whether withdrawing is currently allowed, and on every
 * resume it reloads the balance and the user's bank card. The balance becomes the input hint and
 * the bound for validation, and the single loaded card fills a one-row selectable list. Typing an
 * amount updates a fee tip. The Next button passes through the canWithdraw flag and
 * submitWithdraw's amount checks to a password dialog, whose 6-character result opens
 * BankCardActivity with the amount, password and card. Shared state (canWithdraw, balance,
 * bankList, selectedIndex) is written by network callbacks and click handlers and read when the
 * user submits.
 */
package com.zm.jinshimall.module.pay;

import network.RequestParams;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.base.BaseActivity;
import com.zm.jinshimall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.jinshimall.auxiliary.base.RecyclerItemClickListener;
import com.zm.jinshimall.auxiliary.base.RecyclerViewHolder;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.api.UserRequests;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.widget.dialog.DeleteBankCardDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.WithdrawDepositDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.WithdrawDepositRuleDialog;
import com.zm.jinshimall.auxiliary.widget.toast.ToastUtils;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;
import com.zm.jinshimall.module.pay.entity.Bank;
import com.zm.jinshimall.module.pay.payment.BankIcons;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositActivity extends BaseActivity {
    /**
     * Position of the row drawn with the selected icon; set by item clicks and not reset when the
     * list is reloaded.
     */
    private int selectedIndex = 0;
    private View addCardLayout;
    private EditText amountInput;  //输入框
    private RecyclerView recyclerView;
    //rlv_withdraw_deposit
    private CommonRecyclerAdapter<Bank> bankAdapter;//RecyclerView的adapter
    private TextView nextButton;//TextView按钮
    private List<Bank> bankList;//Bank集合
    /**
     * Stays 0.0 until loadBalance returns, so until then any amount of 10 or more fails the
     * balance check.
     */
    private double balance = 0.0;
    /**
     * Written only by checkWithdrawEnabled's callbacks; while the request is pending it is false,
     * so Next shows the toast instead of continuing.
     */
    private boolean canWithdraw = false;  //是否可以提现

    private TextView priceTip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {  //重写oncreate()方法
        super.onCreate(savedInstanceState);
        //设置布局文件
        setContentView(R.layout.activity_withdraw_deposit);
        //初始化界面
        initViews();
        //初始化RecyclerView
        initRecyclerView();
        //检测是否可以提现
        checkWithdrawEnabled();
    }

    /**
     * Runs on every return to the screen, for example after BankCardActivity closes, so the
     * balance and card are fetched again each time.
     */
    @Override
    protected void onResume() {  //重写onResume方法
        super.onResume();
        loadBalance();  //调用加载余额方法
        loadBankCard();  //调用加载银行卡信息方法
    }

    /**
     * Called once from onCreate. Both a null "data" field and any failure leave withdrawing
     * disabled.
     */
    private void checkWithdrawEnabled() {
        RequestParams requestParams = new RequestParams.Builder()
                .add("key", AppDataStore.getChannelId(getApplicationContext()))
                .add("token", AppDataStore.getEncodedChannelId(getApplicationContext()))
                .add("deviceId", AppDataStore.getChannelId(getApplicationContext()))
                .add("mobileNum",
                        UserPreferences.getUser(getApplicationContext()).mobileNum
                ).build();
        HttpClientManager.getInstance().sendRequest(ApiUrls.isCashOrderingUrl, requestParams, new HttpClientManager.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // isNull is true for a missing key or JSON null; getBoolean throws on
                            // a non-boolean value, and that catch routes to onFailure2, which sets
                            // the flag to false.
                            if (!jsonObject.isNull("data")) {
                                canWithdraw = jsonObject.getBoolean("data");
                            } else {
                                canWithdraw = false;
                            }
                        } catch (JSONException e) {
                            onFailure2("", "");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure2(String status, String message) {
                        canWithdraw = false;
                    }
                }
        );
    }

    private void loadBalance() { //加载余额方法
        UserRequests.getBalance(getApplicationContext(), this, new UserRequests.BalanceCallback() {
            @Override
            public void onSuccess(double userBalance) {
                balance = userBalance;
                showBalanceHint();
            }
        });
    }

    /**
     * 余额提示
     */
    private void showBalanceHint() {  //字体显示
        // e.g. a balance of 120.5 gives the hint "当前可提现金额120.5元"; AbsoluteSizeSpan(20, true) sizes
        // the whole hint at 20dp.
        SpannableString spannableString = new SpannableString("当前可提现金额" + balance + "元");
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0,
                spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountInput.setHint(new SpannedString(spannableString));  //数字格式滤镜调用
        // Replaces any earlier filters each time the balance loads; amounts are limited to 5
        // integer digits and 2 decimals, so 12345.67 is the longest accepted input.
        amountInput.setFilters(new InputFilter[]{
                new DecimalInputFilter(5, 2)
        });
    }
    /**
     * RecyclerView 初始化
     */
    private void initRecyclerView() { //根据ID获取到RecyclerVieW	然后直接设置为线性布局
        recyclerView = (RecyclerView) findViewById(R.id.rlv_withdraw_deposit);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankList = new ArrayList<>();//创建bankList空集合
        bankAdapter = new CommonRecyclerAdapter<Bank>(this, bankList, R.layout.activity_withdraw_deposit_item) {
            @Override  	//绑定控件
            public void convert(RecyclerViewHolder holder, Bank bank, final int position) {
                ImageView iv_bank_photo = (ImageView) holder.getView(R.id.iv_bank_photo);
                TextView tv_bank_name = (TextView) holder.getView(R.id.tv_bank_name);
                ImageView iv_bank_select = (ImageView) holder.getView(R.id.iv_bank_select);
                String cardNo = bank.cardNo;//获取到银行卡的卡号cardNo
                // Only the last four characters are shown, e.g. a card number ending in 1234 gives
                // "(尾号:1234)"; numbers of four characters or fewer are shown whole.
                if (bank.cardNo.length() > 4) {
                    cardNo = bank.cardNo.substring(bank.cardNo.length() - 4);//取得后4位
                }//给控件设置显示的内容
                tv_bank_name.setText(bank.cardName + "(尾号:" + cardNo + ")");
                // Row icons depend only on position, so the selection follows the position and not
                // a particular card.
                if (selectedIndex == position) {//对比当前选中的标签是不是当前holder的标签，是的话显示选中的图片，不是的话显示没有选中的图片
                    iv_bank_select.setImageResource(R.mipmap.recharge_select);
                } else {
                    iv_bank_select.setImageResource(R.mipmap.recharge_noselect);
                }
                // An iconId of -1 leaves the row's bank image as it was.
                if (bank.iconId != -1) {
                    iv_bank_photo.setImageResource(bank.iconId);  //为控件填充数据
                }
            }
        };//添加监听
        bankAdapter.setRecyclerOnIntemClickListener(new RecyclerItemClickListener() {
            @Override   //点击时选中对应的bank
            public void onItemClick(View view, int position) {
                // Redraws every row so the previously selected row loses its check icon.
                selectedIndex = position;
                bankAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(bankAdapter);
    }
    private void loadBankCard() { //向后台请求银行卡信息
        WithdrawApi.requestWithdrawCode(getApplicationContext(), new HttpClientManager.ResultCallback() {
            @Override  	//从后台得到json数据
            public void onSuccess(String response) {  //将得到的json数据转化为json对象
                try {
                    JSONObject resJson = new JSONObject(response);
                    // getJSONObject and getString throw on missing keys, which sends the flow to
                    // the catch block that hides the card layout.
                    JSONObject data = resJson.getJSONObject("data");
                    // A blank bankAccount changes nothing: the list and the card layout keep their
                    // earlier state.
                    if (data.getString("bankAccount") != null && !"".equals(data.getString("bankAccount").trim())) {
                        Bank bank = new Bank();
                        bank.cardNo = data.getString("bankAccount");//获取到银行卡账号填充给Bank的cardNo
                        bank.cardName = WithdrawApi.findBankNameByValue(data.getString("bank"));//获取到银行名称填充给cardName
                        bank.name = data.getString("name");//获取到名称填充
                        bank.iconId = BankIcons.getBankIcon(bank.cardName); //根据银行名称获取到银行对应的图标
                        // Clearing before adding keeps at most one card in the list, which is why
                        // passwordListener can take the first entry.
                        bankList.clear();//清空bank的集合
                        bankList.add(bank);//给bank的集合添加
                        bankAdapter.notifyDataSetChanged();//适配器改变
                        addCardLayout.setVisibility(View.VISIBLE);//设置银行卡布局显示出来
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    addCardLayout.setVisibility(View.GONE);//设置银行卡布局隐藏
                }
            }
            // A failed request leaves the list and the layout as they were.
            @Override
            public void onFailure2(String status, String message) {

            }
        });
    }

    private void initViews() {//初始化id	然后先隐藏。
        amountInput = (EditText) findViewById(R.id.activity_withdraw_deposit_et);  //请输入提现金额。
        addCardLayout = findViewById(R.id.activity_withdraw_deposit_add_card_ll);//银行卡布局
        // clickListener is a field initializer, which runs before onCreate, so it is already set
        // when these listeners are attached.
        addCardLayout.setOnClickListener(clickListener);

        //规则。点击后弹出提现规则的对话框。WithdrawDepositRuleDialog
        findViewById(R.id.activity_withdraw_deposit_rule_tv).setOnClickListener(clickListener);

        priceTip = (TextView) findViewById(R.id.activity_withdraw_deposit_price_tv);  //具体的换算
        // The fee tip stays hidden until an amount is typed.
        priceTip.setVisibility(View.GONE);

        nextButton = (TextView) findViewById(R.id.activity_withdraw_deposit_next);//下一步
        nextButton.setOnClickListener(clickListener);

        findViewById(R.id.activity_withdraw_deposit).setOnClickListener(clickListener);

        titleBar = (TitleBar) findViewById(R.id.activity_withdraw_deposit_titlebar);

        titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() { //具体的明细的点击事件
            @Override
            public void onClick(View v) {
                startActivity(new Intent(nextButton.getContext(), RecordDetailsActivity.class));
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // A lone "." is cleared; setText calls this watcher again with empty text, and
                    // that second call hides the tip.
                    if (".".equals(amountInput.getText().toString())) {
                        amountInput.setText("");
                    } else {
                        priceTip.setVisibility(View.VISIBLE);
                        // Fee tiers by amount: between 0 and 10 shows the minimum notice, 10 up to
                        // below 100 shows a fee of 2, and 100 to 10000 shows a fee of 0. An amount
                        // of 0 matches no branch, so the tip stays visible with its previous text.
                        if (Double.parseDouble(amountInput.getText().toString()) > 0 && Double.parseDouble(amountInput.getText().toString()) < 10) {
                            priceTip.setText("单笔最低限额10元");
                        } else if (Double.parseDouble(amountInput.getText().toString()) >= 10 && Double.parseDouble(amountInput.getText().toString()) < 100) {
                            priceTip.setText( "额外手续费: 2元");
                        } else if (Double.parseDouble(amountInput.getText().toString()) >= 100 && Double.parseDouble(amountInput.getText().toString()) <= 10000) {
                            priceTip.setText( "额外手续费: 0元");
                        } else if (Double.parseDouble(amountInput.getText().toString()) > 5000) {
                            // Reached only for amounts above 10000, because 5000 to 10000 is taken
                            // by the branch above, e.g. 8000 shows a fee of 0 and 12000 shows this
                            // message.
                            priceTip.setText("大于5000需要人工审核");
                        }
                    }
                } else {
                    priceTip.setText( "");
                    priceTip.setVisibility(View.GONE);
                }
            }
        });
    }
    //当用户点击到这几个位置时，会执行到这个方法中，控件id。
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the card row opens DeleteBankCardDialog and does not add a card.
            if (v.getId() == R.id.activity_withdraw_deposit_add_card_ll) {
                final DeleteBankCardDialog deleteBankCardDialog = new DeleteBankCardDialog(v.getContext());
                deleteBankCardDialog.setCanceledOnTouchOutside(false);
                deleteBankCardDialog.setOnDeleteListener(new DeleteBankCardDialog.OnDeleteListener() {
                    @Override
                    public void onDeleted() {
                        // With the list emptied, passwordListener no longer adds a "Bank" extra.
                        addCardLayout.setVisibility(View.GONE);//控件删除后，会将控件进行隐藏
                        bankList.clear();//bankList集合
                        bankAdapter.notifyDataSetChanged();
                    }
                });
                deleteBankCardDialog.showIfHidden();
            } else if (v.getId() == R.id.activity_withdraw_deposit_rule_tv) {//提现规则信息。
                new WithdrawDepositRuleDialog(v.getContext()).showDialog();
            } else if (v.getId() == R.id.activity_withdraw_deposit_next) {//下一步，校验金额后输入资金密码。
                // Returns early whenever ScreenUtils.isFastClick reports true, so rapid repeated
                // taps do not start the flow twice.
                if (ScreenUtils.isFastClick()) return;
                if (canWithdraw) {
                    submitWithdraw();
                } else {
                    ToastUtils.show("现金交易一笔可提现");
                }
            } else if (v.getId() == R.id.activity_withdraw_deposit) {//点击后键盘隐藏
                // A tap on the root view hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    private WithdrawDepositDialog.OnSuccessListener passwordListener = new WithdrawDepositDialog.OnSuccessListener() {
        @Override
        public void onSuccess(String password) {
            // Only a 6-character password continues; any other length is dropped without a
            // message.
            if (password.length() == 6) {
                Intent intent = new Intent(WithdrawDepositActivity.this, BankCardActivity.class);
                // The amount is read from the input again at confirmation time rather than kept
                // from submitWithdraw.
                intent.putExtra("money", Double.parseDouble(amountInput.getText().toString()));
                intent.putExtra("fundPassword", password);
                if (bankList != null && bankList.size() > 0) {
                    // Takes the first entry, which is the single card loadBankCard puts in; with
                    // no card the extra is omitted.
                    intent.putExtra("Bank", bankList.get(0));
                }
                startActivity(intent);
            }
        }
    };private void submitWithdraw() {//确认提现
        // Checks run in order (empty input, minimum of 10, balance with fee), and the first
        // failure shows a toast and stops.
        if (TextUtils.isEmpty(amountInput.getText())) {//先去输入框获取钱数，若为空，就提示
            ToastUtils.show("请输入提现金额");
            return;
        }
        double withdraw = Double.parseDouble(amountInput.getText().toString());//将输入框获取的数据转化为double类型的数据
        if (withdraw < 10) {
            ToastUtils.show("最低提现金额10元");
            return;
        }
        // Amounts of at least 10 and below 100 carry a fee of 2, so they may be at most the
        // balance less 2. Larger amounts must not exceed the balance.
        if (withdraw >= 10 && withdraw < 100) {
            // e.g. with a balance of 50, an amount of 49 is rejected because it exceeds 48, while
            // 48 passes.
            if (withdraw > balance - 2) {
                ToastUtils.show("提不了那么多哦");
                return;
            }
        } else {
            // e.g. with a balance of 150, 150 passes and 150.01 is rejected.
            if (withdraw > balance) {//钱数对比
                ToastUtils.show("提不了那么多哦");
                return;
            }

        }
        showPasswordDialog();
    }
    private void showPasswordDialog() {  //初始化对话框
        WithdrawDepositDialog depositDialog = new WithdrawDepositDialog(amountInput.getContext());
        depositDialog.setOnSuccessListener(passwordListener);
        depositDialog.showDialog();
    }

    //DecimalInputFilter实现InputFilter类，主要就是负责处理用户输入的数据，满足要求与反馈用户提示信息
    public class DecimalInputFilter implements InputFilter {
        //正则表达式
        private String pattern;
        /**
         * With precision 5 and scale 2 the pattern allows up to five digits, optionally followed
         * by a dot and up to two digits; the empty string also matches, so the field can be
         * cleared.
         */
        public DecimalInputFilter(int precision, int scale) {
            pattern = String.format("(\\d{0,%d}(\\.\\d{0,%d})?)", precision, scale);
        }
        //参数说明：
        //source：即将输入的字符串
        //start，end：即将输入的内容在source中的位置
        //dest：当前内容，即被输入字符串添加至某位置的字符串
        //dstart，dend：被输入内容添加至dest中的位置
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            //是否删除
            boolean delete = false;
            // Builds the text the field would hold after this edit, so the whole result is checked
            // rather than just the typed characters.
            StringBuilder stringBuilder = new StringBuilder(dest);
            if (TextUtils.isEmpty(source)) {//字符串为空时
                //删除，可以删除为空
                stringBuilder.delete(dstart, dend);
                delete = true;
            } else {
                //request 执行输入操作时，将输入字符添加至目标指定位置
                stringBuilder.insert(dstart, source);
            }
            // String.matches requires the entire candidate to fit the pattern, e.g. "123456" and
            // "12.345" both fail.
            boolean matches = stringBuilder.toString().matches(pattern);//判断结果是否符合金额格式
            // null accepts the edit as typed. A failing insertion returns "" so the typed text is
            // dropped. A failing deletion returns "." to put the removed text back, e.g. deleting
            // the dot from "12345.6" would give "123456", which fails, so the dot is restored.
            if (matches) {//符合DecimalInputFilter类中的正则式，则不需要处理
                return null;
            } else {
                //是删除则不消息
                return delete ? "." : "";
            }
        }
    }

}
