/*
 * Tests withdrawal from the My tab by setting up a user's balance, fund password and optional cash
 * trade on the shared server. The tests then go through WithdrawDepositActivity's amount and fee
 * checks and its password dialog, on to BankCardActivity for the card and SMS code. Some steps
 * call WithdrawApi, PaymentApi and SmsRequests directly and read the raw responses through the
 * shared results list. The happy path withdraws 150 of 200 and then unbinds the card it bound.
 */
package com.zm.jinshimall.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.api.SmsRequests;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;
import com.zm.jinshimall.module.pay.payment.PaymentApi;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J42, J43: withdrawal (amount, fund password, card and SMS code; unbinding the card) and its records. */
public class WithdrawTest extends PayTestBase {
    /**
     * Application context for the direct API calls made outside any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Gathers both the success bodies and the failure codes from API calls, in arrival order.
     * Tests wait on its size.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Shared callback for the direct API calls. A failure adds its code, so an error shows up as a
     * short code string rather than a response body.
     */
    private final HttpClientManager.ResultCallback collect = new HttpClientManager.ResultCallback() {
        @Override
        public void onSuccess(String response) {
            results.add(response);
        }

        @Override
        public void onFailure2(String code, String msg) {
            results.add(code);
        }
    };

    /** A user with a balance, a fund password and, when traded, the one cash trade withdrawal asks for. */
    private void logInWith(double balance, boolean traded) {
        logIn("13800000001").balance = balance;
        user.fundPassword = "123456";
        if (traded) server.addPosition(user, 11, 2, 1, 300.5, 1);
    }

    /**
     * Withdraws 150 of 200 to a newly bound card, then unbinds that card and confirms the server
     * no longer returns it.
     */
    @Test
    public void withdrawalToANewCardThenTheBoundCardIsUnbound() throws Exception {
        logInWith(200, true);
        loadBankCodes();
        ActivityController<WithdrawDepositActivity> controller = openFromMyTab(R.id.tv_my_user_withdrawal, WithdrawDepositActivity.class);
        WithdrawDepositActivity screen = controller.get();
        EditText amount = (EditText) screen.findViewById(R.id.activity_withdraw_deposit_et);
        // canWithdraw becomes true only after the server's answer, so tapping next earlier would
        // be refused.
        await(() -> amount.getHint() != null && (boolean) ReflectionHelpers.getField(screen, "canWithdraw"));
        assertEquals("当前可提现金额200.0元", amount.getHint().toString());
        amount.setText("150");
        // An amount of 150 is at or above 100, past the range where the fee of 2 applies, so no
        // fee is shown.
        assertEquals("额外手续费: 0元", text(screen, R.id.activity_withdraw_deposit_price_tv));
        click(screen.findViewById(R.id.activity_withdraw_deposit_next));
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.withdraw_deposit_et)).setText("123456");
        click(password.findViewById(R.id.withdraw_deposit_ok));
        // The dialog closes only after the correct password is accepted.
        await(() -> !password.isShowing());

        BankCardActivity card = next(BankCardActivity.class);
        await(() -> ReflectionHelpers.getField(card, "orderNumber") != null); // the withdrawal's order number
        type(card, R.id.et_bankcard_bankcard, "6222020200001234567");
        click(card.findViewById(R.id.et_bankcard_bankType));
        pickBank(ShadowDialog.getLatestDialog(), R.id.lv_bankCrad, "中国工商银行");
        type(card, R.id.et_bankcard_userName, "张三");
        click(card.findViewById(R.id.tv_bankcard_send));
        // The code is sent to the user's own mobile, and the server keeps it for the next line to
        // read.
        await(() -> "验证码已发送".equals(toast()));
        type(card, R.id.et_bankcard_yzm, server.smsCode(user.mobile));
        click(card.findViewById(R.id.tv_bankcard_ok));
        await(() -> "提现成功".equals(toast()));
        assertTrue(card.isFinishing());
        // 200 minus the 150 withdrawn leaves 50, with no fee charged.
        assertEquals(50, user.balance, 0);

        // The resume is what makes the screen read the card list again.
        controller.pause().resume(); // back on the withdrawal screen: the card is bound now
        RecyclerView cards = (RecyclerView) screen.findViewById(R.id.rlv_withdraw_deposit);
        await(() -> cards.getAdapter().getItemCount() == 1);
        // The name is built from the chosen bank and the last four digits of the typed card
        // number, "4567".
        assertEquals("中国工商银行(尾号:4567)", text(row(cards, 0), R.id.tv_bank_name));
        View cardRow = screen.findViewById(R.id.activity_withdraw_deposit_add_card_ll);
        click(cardRow);
        Dialog unbind = ShadowDialog.getLatestDialog();
        click(unbind.findViewById(R.id.delete_card_dialog_ok));
        await(() -> !unbind.isShowing());
        assertEquals(View.GONE, cardRow.getVisibility());
        // Both the card row and the card list are cleared once the unbind is confirmed.
        assertEquals(0, cards.getAdapter().getItemCount());
        WithdrawApi.requestWithdrawCode(app, collect);
        await(() -> !results.isEmpty());
        // The withdraw-code response now has an empty bankAccount, so the unbind reached the
        // server as well.
        assertTrue(results.get(0), results.get(0).contains("\"bankAccount\":\"\""));
    }

    /**
     * Checks each refusal in turn: no cash trade, below the minimum, amount plus fee over the
     * balance, then a wrong fund password.
     */
    @Test
    public void withdrawalNeedsACashTradeAnAmountWithinTheBalanceAndTheFundPassword() throws Exception {
        logInWith(50, false);
        WithdrawDepositActivity screen = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
        EditText amount = (EditText) screen.findViewById(R.id.activity_withdraw_deposit_et);
        await(() -> amount.getHint() != null);
        amount.setText("20");
        // A balance of 50 but no trade: next is refused with a toast.
        tapNext(screen, "现金交易一笔可提现");

        server.addPosition(user, 11, 2, 1, 300.5, 1);
        // A new screen is built because the first one already read the untraded state.
        WithdrawDepositActivity traded = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
        EditText tradedAmount = (EditText) traded.findViewById(R.id.activity_withdraw_deposit_et);
        await(() -> tradedAmount.getHint() != null && (boolean) ReflectionHelpers.getField(traded, "canWithdraw"));
        click(traded.findViewById(R.id.activity_withdraw_deposit_rule_tv));
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        click(rules.findViewById(R.id.tv_withdraw_position_ok));
        assertFalse(rules.isShowing());
        tradedAmount.setText("5");
        // 5 is under the minimum of 10, so the fee line shows the limit instead of a fee.
        assertEquals("单笔最低限额10元", text(traded, R.id.activity_withdraw_deposit_price_tv));
        tapNext(traded, "最低提现金额10元");
        tradedAmount.setText("49"); // from 10 to under 100 the fee of 2 comes on top: 48 of the 50 at most
        assertEquals("额外手续费: 2元", text(traded, R.id.activity_withdraw_deposit_price_tv));
        tapNext(traded, "提不了那么多哦");
        tradedAmount.setText("48");
        // null expects no new toast text: 48 + 2 = 50 fits the balance, so the password dialog
        // opens.
        tapNext(traded, null);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.withdraw_deposit_et)).setText("654321");
        click(password.findViewById(R.id.withdraw_deposit_ok));
        await(() -> "资金密码错误".equals(toast()));
        // A wrong password shows a toast but leaves the dialog open for another try.
        assertTrue(password.isShowing());
    }

    /** Taps "next" as a user does, not within a second of the last tap; a refusal shows as a toast. */
    private static void tapNext(WithdrawDepositActivity screen, String refusal) throws InterruptedException {
        // Taps within a second of the previous one are ignored, so every call waits a full second
        // first.
        Thread.sleep(1000);
        String before = toast();
        click(screen.findViewById(R.id.activity_withdraw_deposit_next));
        // With no refusal expected, the latest toast must be the same as the one before the tap.
        assertEquals(refusal == null ? before : refusal, toast());
    }

    /**
     * Creates one withdrawal through the APIs, then opens the records from the title bar and
     * checks its row.
     */
    @Test
    @Config(qualifiers = "xxhdpi") // a dense screen, where the title bar's 提现明细 keeps its 14sp
    public void recordsListTheWithdrawals() throws Exception {
        logInWith(100, true);
        // a withdrawal as the submission screen makes it: order number, SMS code, then the application
        PaymentApi.requestOrderNum(app, "out", new PaymentApi.OrderNumCallback() {
            @Override
            public void onOrderNumReceived(String orderNum) {
                results.add(orderNum);
            }

            @Override
            public void onError(String title, String info) {
                results.add(info);
            }
        });
        // The null callback means the test learns the code is ready only by polling the server
        // below.
        SmsRequests.sendVerificationCode(user.mobile, "withdraw", app, null);
        await(() -> results.size() == 1 && server.smsCode(user.mobile) != null);
        // The body of the submission answer, or its failure code, becomes results[1].
        WithdrawApi.submitWithdraw(app, results.get(0), "30.0", "6222020200001234567", "ICBC", "张三", "123456",
                server.smsCode(user.mobile), "", "", collect);
        await(() -> results.size() == 2);

        WithdrawDepositActivity screen = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
        TextView details = ((TitleBar) screen.findViewById(R.id.activity_withdraw_deposit_titlebar)).getRightTextView();
        // 14sp in pixels is 14 times scaledDensity, compared to within half a pixel.
        assertEquals(14 * screen.getResources().getDisplayMetrics().scaledDensity, details.getTextSize(), 0.5);
        click(details);
        RecordDetailsActivity records = next(RecordDetailsActivity.class);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rlv_pay_details);
        await(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        // A withdrawal is shown as a negative amount.
        assertEquals("-30.0", text(row, R.id.tv_pay_details_money));
        assertEquals("提现处理中", text(row, R.id.tv_pay_details_desc));
        // Date and time separated by exactly four spaces.
        assertTrue(text(row, R.id.tv_pay_details_time).matches("\\d{4}-\\d\\d-\\d\\d {4}\\d\\d:\\d\\d:\\d\\d"));
    }
}
