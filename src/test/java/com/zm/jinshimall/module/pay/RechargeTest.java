/*
 * Tests the recharge flows by logging in a user, then either driving RechargeActivity or calling a
 * payment entry point directly. After each step the test waits with await for background HTTP
 * answers to land in views or callbacks. Each test then checks the views, the next started
 * activity or the files a page loads, and the user's balance as the shared server holds it. The
 * WeChat, Alipay and bank-card flows all leave the balance at 0. Only the records test raises a
 * balance, by marking one order paid on the server before opening the records.
 */
package com.zm.jinshimall.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.http.HttpClientManager;
import com.zm.jinshimall.auxiliary.widget.ui.TitleBar;
import com.zm.jinshimall.module.pay.entity.Bank;
import com.zm.jinshimall.module.pay.payment.AlipayPayment;
import com.zm.jinshimall.module.pay.payment.RechargePayment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J40, J41: recharge (WeChat from the screen; Alipay and bank card as RechargeActivity starts them) and its records. */
public class RechargeTest extends PayTestBase {

    /**
     * WeChat path end to end: pick an amount, tap next, land on the web page, follow its app link,
     * and see the page close with nothing paid.
     */
    @Test
    public void wechatRechargeOpensItsPayPageWhichHandsOverToWeChatAndStaysUnpaid() throws Exception {
        logIn("13800000001");
        RechargeActivity recharge = openFromMyTab(R.id.tv_my_user_recharge, RechargeActivity.class).get();
        RecyclerView amounts = (RecyclerView) recharge.findViewById(R.id.rlv_recharge);
        ListView channels = (ListView) recharge.findViewById(R.id.recharge_pay_type_listView);
        // The amount options, channel list and balance all arrive asynchronously, so reading the
        // views before all three are in place would see empty adapters or blank text.
        await(() -> amounts.getAdapter().getItemCount() == 3 && channels.getAdapter() != null && "0.0".equals(text(recharge, R.id.tv_recharge_balance)));
        assertEquals("充值500元送5元", text(recharge, R.id.tv_recharge_money_desc)); // the option checked at the stand-in
        // Row index 2 is the third amount, the 1000 option, which later appears as "1000.00" on
        // the pay page.
        click(row(amounts, 2));
        assertEquals("充值1000元送20元", text(recharge, R.id.tv_recharge_money_desc));
        assertEquals(2, channels.getAdapter().getCount()); // the disabled Alipay channel is left out
        assertEquals("微信支付", text(channels.getAdapter().getView(0, null, channels), R.id.activity_recharge_item_tv));

        // The next tap is made only once this field is filled, so the order request that follows
        // has an IP to carry.
        await(() -> ReflectionHelpers.getField(recharge, "userIp") != null); // the public IP, looked up on its own thread
        click(recharge.findViewById(R.id.tv_recharge_next));
        // Tapping next closes the recharge screen and starts the web page. The test waits for the
        // close before it picks up the started activity.
        await(recharge::isFinishing);
        RechangeWebActivity page = next(RechangeWebActivity.class);
        WebView web = (WebView) page.findViewById(R.id.recharge_web);
        String url = shadowOf(web).getLastLoadedUrl();
        // The order number is assigned by the server, so only the prefix of the loaded URL can be
        // checked.
        assertTrue(url, url.startsWith(BASE + "h5/wxpay?orderNum="));
        // the stand-in's pay page as the WebView gets it: the amount, then the hand-over to the WeChat app
        String html;
        // Fetches the same URL over real HTTP. The "\\A" delimiter makes Scanner return the whole
        // stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(html, html.contains("微信支付 1000.00元"));
        // With (?s) the dot spans newlines, and the greedy leading ".*" makes this capture the
        // last href='...' in the page. If nothing matches, the whole page is returned unchanged
        // and the following checks fail.
        String weixin = html.replaceAll("(?s).*href='([^']*)'.*", "$1");
        // A true return means the client handles the link itself instead of loading it into the
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, weixin));
        // The client's handling is an activity start whose data is exactly the link taken from the
        // page.
        assertEquals(Uri.parse(weixin), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // The page finishes only after idle time has passed, so it is still open right after the
        // hand-over.
        idle(2000);
        assertTrue(page.isFinishing());
        assertEquals(0, user.balance, 0); // nothing is paid until the provider says so
    }

    /**
     * Calls the Alipay branch directly, then checks the auto-submitting form it writes to disk and
     * how the page reacts to the links that follow.
     */
    @Test
    public void alipayWritesTheStandInsFormForTheWebPageToSubmit() throws Exception {
        logIn("13800000001");
        // setup() runs the activity through create, start and resume, so it is live when passed as
        // the context for the payment.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        // RechargeActivity's Alipay branch (the screen can't take it: its channel names are blanked)
        AlipayPayment.payByAlipay(500, recharge, new AlipayPayment.AlipayCallback() {
            @Override
            public void onPaySuccess() {
                results.add("form");
            }

            @Override
            public void onPayFailure() {
                results.add("failure");
            }
        });
        // The callback fires on a later answer, so the list is empty until then.
        await(() -> !results.isEmpty());
        // Exactly one success call gives "[form]". A failure, or a second call, would change the
        // string.
        assertEquals("[form]", results.toString());
        assertTrue(recharge.isFinishing());
        ZhiFuBaoWebActivity page = next(ZhiFuBaoWebActivity.class);
        File file = new File(page.getFilesDir(), "zhiFuBaoHtml.html");
        // The WebView loads the written file through a file: URL built from the app's files
        // directory.
        assertEquals("file:" + file, shadowOf((WebView) page.findViewById(R.id.recharge_web)).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The form posts to the h5/alipay page, and its amount field holds the int 500 printed as
        // the double "500.0". The closing script submits the form as soon as the page loads.
        assertTrue(html, html.startsWith("<form method=\"post\" action=\"" + BASE + "h5/alipay\">"));
        assertTrue(html, html.contains("name=\"amount\" value=\"500.0\"") && html.endsWith("document.getElementsByTagName('form')[0].submit();</script>"));
        assertEquals(0, user.balance, 0);
        // two pages load in the WebView, the third link goes to the app that opens it: on this device none
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView web = (WebView) page.findViewById(R.id.recharge_web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The two http loads and then the alipays scheme link are fed in order. After the last one
        // the page has finished.
        for (String url : new String[]{BASE + "h5/alipay", BASE + "h5/alipay", "alipays://platformapi/startapp?appId=20000067"}) client.shouldOverrideUrlLoading(web, url);
        assertTrue(page.isFinishing());
    }

    /**
     * Bank-card recharge, started with an amount extra: the phone check, choosing the bank,
     * sending the SMS code and submitting the order.
     */
    @Test
    public void bankCardRechargeSendsAnSmsCodeAndSubmitsTheOrder() throws Exception {
        logIn("13800000001");
        loadBankCodes();
        // as RechargeActivity's bank-card branch starts it (the screen can't take it: its channel names are blanked)
        final BankCardRechargeActivity screen;
        // The send tap and its toast run while this thread holds the lock on server, before the
        // card answer is applied. The phone field is still empty then, so the phone check refuses
        // it.
        synchronized (server) { // a tap on send before the card answer comes checks the form as typed
            screen = Robolectric.buildActivity(BankCardRechargeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BankCardRechargeActivity.class).putExtra("money", 500)).setup().get();
            click(screen.findViewById(R.id.tv_recharge_send));
            assertEquals("请输入正确的手机号码", toast());
        }
        // The int extra 500 is shown as "500", without a decimal part.
        assertEquals("500", text(screen, R.id.tv_recharge_money));
        // Both the order number and the card number on the bank record come from server answers.
        // The fields below are typed only after they arrive, so the answers cannot overwrite them.
        await(() -> ReflectionHelpers.getField(screen, "orderNumber") != null && ((Bank) ReflectionHelpers.getField(screen, "bank")).cardNo != null);
        type(screen, R.id.et_recharge_bankcard, "6217000010001234567");
        type(screen, R.id.et_recharge_userName, "张三");
        type(screen, R.id.et_recharge_userCard, "110101199001011234");
        type(screen, R.id.et_recharge_phone, "13900000002");
        click(screen.findViewById(R.id.et_recharge_bankType));
        pickBank(ShadowDialog.getLatestDialog(), R.id.lv_bankCrad, "中国建设银行");
        assertEquals("中国建设银行", text(screen, R.id.et_recharge_bankType));
        click(screen.findViewById(R.id.tv_recharge_send));
        await(() -> "短信发送成功".equals(toast()));
        // The server keeps the code it sent per phone number, and the test reads it back to type
        // it in.
        assertEquals(6, server.smsCode("13900000002").length());

        type(screen, R.id.et_recharge_yzm, server.smsCode("13900000002"));
        click(screen.findViewById(R.id.tv_recharge_ok));
        await(() -> "充值订单已提交".equals(toast()));
        assertTrue(screen.isFinishing());
        // Submitting the order sends no payment, so the balance is unchanged.
        assertEquals(0, user.balance, 0);
    }

    /**
     * Two recharges are made, one is marked paid on the server, and the records screen must show
     * both with different status colours.
     */
    @Test
    public void recordsShowWhichRechargesArePaid() throws Exception {
        logIn("13800000001");
        List<String> orders = new ArrayList<>();
        for (int yuan : new int[]{100, 500}) { // two WeChat recharges, as the recharge screen asks for them
            // Called directly with a loopback IP and null in place of the fourth argument. The
            // success response carries the order number after "orderNum=".
            RechargePayment.startRecharge(RuntimeEnvironment.getApplication(), yuan, "127.0.0.1", null, new HttpClientManager.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    // Keeps the word characters after "orderNum=". On failure the message is
                    // stored instead, so markPaid below would then return false.
                    orders.add(response.replaceAll(".*orderNum=(\\w+).*", "$1"));
                }

                @Override
                public void onFailure2(String code, String msg) {
                    orders.add(msg);
                }
            });
            // Waiting after each call keeps the list ordered as 100 then 500, which orders.get(0)
            // relies on.
            await(() -> orders.size() == (yuan == 100 ? 1 : 2));
        }
        assertTrue(server.pay.markPaid(orders.get(0))); // the provider's notice for the 100

        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Only the paid 100 counts toward the balance. The 500 order is still open.
        await(() -> "100.0".equals(text(recharge, R.id.tv_recharge_balance)));
        click(((TitleBar) recharge.findViewById(R.id.activity_recharge_titlebar)).getRightTextView());
        RechargeDetailsActivity records = next(RechargeDetailsActivity.class);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.rlv_pay_details);
        await(() -> list.getAdapter().getItemCount() == 2);
        // With two records loaded, the empty-state layout stays hidden.
        assertEquals(View.GONE, records.findViewById(R.id.ll_pay_details_noMessage).getVisibility());
        // newest first: the 500 still in progress, the 100 paid
        assertEquals("+500.0", text(row(list, 0), R.id.tv_pay_details_money));
        // color_b2b2b2 marks the unpaid 500, and color_19AC18 below marks the paid 100.
        assertEquals(records.getResources().getColor(R.color.color_b2b2b2), ((TextView) row(list, 0).findViewById(R.id.tv_pay_details_desc)).getCurrentTextColor());
        assertEquals("+100.0", text(row(list, 1), R.id.tv_pay_details_money));
        assertEquals(records.getResources().getColor(R.color.color_19AC18), ((TextView) row(list, 1).findViewById(R.id.tv_pay_details_desc)).getCurrentTextColor());
    }
}
