/*
 * Drives the home tab's order flow end to end against the test server. A logged-in user with a
 * chosen balance opens the home tab, taps a quote and a buy button, and fills in and submits the
 * OrderPopup that opens. openHomeAs must run first, because the order socket has to carry the
 * user's binding before an order is placed. Without that binding the socket never reports the new
 * order, and the waits for the result dialog fail. After a submit, the tests wait for the
 * AllDialog, read the single open order through OrderRequests, and check its fields and the user's
 * balance. Other tests close a held position from the popup, check the home ticker, and buy with
 * the new-user coupon from the guided tour.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeNovice58TicketDialog;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.entity.FirstRegisterEventEntity;
import com.zm.jinshimall.module.home.popupwindow.OrderPopup;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J15: ordering from the home tab. */
public class OrderFromHomeTest extends HomeTestBase {

    /** Opens the home tab for a logged-in user with this balance, its order socket bound. */
    private void openHomeAs(double balance) throws Exception {
        // The balance is set on the record that logIn returns, before the home tab loads, so each
        // test starts from a known amount.
        logIn("13800000001").balance = balance;
        openHome();
        // The binding is sent inside the awaited condition, so it is sent again each time await
        // checks whether the server's push side maps a connection to this user's token.
        await(() -> {
            OrderSocketClient.getInstance().sendBindingUser();
            return server.push.bindings.containsValue(user.token);
        });
    }

    /** Taps a quote of the price strip, then a buy button; the order popup it opens. */
    private PopupWindow buy(int quote, int button) {
        // getChildAt counts only rows that are laid out, so quote must be a visible row of the
        // price strip.
        this.<RecyclerView>find(R.id.rlv_home_goods).getChildAt(quote).performClick();
        find(button).performClick();
        // The popup is the latest one the application shadow recorded, so nothing else may open a
        // popup between the taps and this read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof OrderPopup && popup.isShowing());
        return popup;
    }

    /** The user's one open order, as the app's request reads it. */
    private Order openOrder() throws InterruptedException {
        List<Order> open = new ArrayList<>();
        // The list arrives through a callback, so it is collected into a local list and awaited
        // below; a failure adds nothing, and the wait then never ends.
        OrderRequests.getOrderList(1, "1", RuntimeEnvironment.getApplication(), null, new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> list) {
                open.addAll(list);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        // Exactly one open order is expected; none or several leave this condition false.
        await(() -> open.size() == 1);
        return open.get(0);
    }

    /** Taps the view showing this text, in the screen or an overlay on it. */
    private static boolean tap(View view, String text) {
        // Searches depth first and clicks the first TextView whose whole text equals the label; it
        // returns performClick's result, which is true only when a click listener handled the tap.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        // A view that is not a group ends the loop at once; a group's children are searched in
        // order, and the first hit stops the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void anOrderPlacedFromTheHomeTabIsBoughtAndItsResultShown() throws Exception {
        openHomeAs(5000);
        View form = buy(0, R.id.fl_home_buyUp).getContentView(); // 黄金: its goods 黄金1克
        assertEquals("现价订货 黄金", text(form, R.id.tv_home_pop_title) + " " + text(form, R.id.tv_home_pop_goodsName));
        // The expected amounts are derived from the price loaded into AppDataStore, so the
        // assertions follow the quote instead of a fixed number.
        double listed = AppDataStore.goodsListEntities.get(0).price; // as the splash screen loaded it
        await(() -> text(form, R.id.tv_home_pop_ticketDesc).equals("58元黄金体验券")); // the coupon of registration pays one piece
        // With the coupon covering the single piece, the order money is one listed price and the
        // service fee is 0.0.
        assertEquals(listed + " 0.0", text(form, R.id.tv_home_pop_orderMoney) + " " + text(form, R.id.tv_home_pop_serveMoney));
        shadowOf((GridView) form.findViewById(R.id.home_detail_number_gv)).performItemClick(10); // 2 pieces: bought
        // With two pieces the coupon no longer applies and a fee of 1.0 is charged; the amount is
        // rounded to cents, e.g. a listed 302.25 gives round(60450) / 100.0 = 604.5.
        assertEquals(Math.round(2 * listed * 100) / 100.0 + " 1.0 (暂无体验券可用)", text(form, R.id.tv_home_pop_orderMoney) + " "
                + text(form, R.id.tv_home_pop_serveMoney) + " " + text(form, R.id.tv_home_pop_ticketDesc));
        ((SeekBar) form.findViewById(R.id.sb_g_win_lose_win)).setProgress(20);
        ((SeekBar) form.findViewById(R.id.sb_g_win_lose_lose)).setProgress(10);
        assertEquals("现价订货", text(form, R.id.tv_home_pop_createOrder));
        form.findViewById(R.id.ll_home_pop_createLayout).performClick();

        await(() -> ShadowDialog.getLatestDialog() instanceof AllDialog); // the socket told of the new order
        Order order = openOrder();
        // The buy-up button gives buydirection 2, and the two seek bars give the top and bottom
        // limits.
        assertEquals("11 2 2 0.2 0.1", order.productid + " " + order.count + " " + order.buydirection + " " + order.toplimit + " " + order.bottomlimit);
        // Each piece costs its buy price plus 0.5, which matches the fee of 1.0 shown for two
        // pieces; so 5000 loses 2 × (buyprice + 0.5).
        assertEquals(5000 - 2 * (order.buyprice + 0.5), user.balance, 0.001);
        // Placing the order closes the order popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        await(() -> text(home.getView(), R.id.tv_home_holdGranary_number).equals("(1笔)"));
        AllDialog result = (AllDialog) ShadowDialog.getLatestDialog();
        assertEquals("去领券", text(result.getWindow().getDecorView(), R.id.tv_dialog_desc)); // not recharged yet
        // Tapping the dialog's button both starts RechargeActivity and dismisses the dialog.
        result.findViewById(R.id.tv_dialog_desc).performClick();
        assertTrue(started(RechargeActivity.class) != null);
        assertFalse(result.isShowing());
    }

    @Test
    public void aCouponSwitchedOffIsKeptAndThePieceBought() throws Exception {
        openHomeAs(5000);
        View form = buy(0, R.id.fl_home_buyUp).getContentView();
        await(() -> text(form, R.id.tv_home_pop_ticketDesc).equals("58元黄金体验券"));
        form.findViewById(R.id.iv_home_pop_ticketYN).performClick(); // no coupon: the piece is paid with its fee
        form.findViewById(R.id.ll_home_pop_createLayout).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AllDialog);
        Order order = openOrder();
        assertFalse(order.is58);
        // One piece without the coupon costs its buy price plus the 0.5 fee.
        assertEquals(5000 - (order.buyprice + 0.5), user.balance, 0.001);
    }

    @Test
    public void closingTheGoodsOrderInThePopupOffersARechargedUserAnotherOne() throws Exception {
        openHomeAs(0);
        // The recharge flag is changed in the stored user after login; with it set, the result
        // dialog offers 再来一单 instead of the 去领券 shown to a user who has not recharged.
        UserEntity stored = UserPreferences.getUser(RuntimeEnvironment.getApplication());
        stored.isRecharge = 1; // as the login answer of a user who has recharged
        UserPreferences.saveUser(RuntimeEnvironment.getApplication(), stored);
        server.addPosition(user, 11, 2, 1, 310, 1); // 黄金1克 bought up at 310, now at 302.25
        // Quotes are held so the floating result stays at 302.25 − 310 = −7.75 while the popup is
        // read.
        server.holdQuotes();
        View popup = buy(0, R.id.fl_home_buyUp).getContentView();
        await(() -> popup.findViewById(R.id.ll_trade_details_orderLayout).getVisibility() == View.VISIBLE); // the order replaces the form
        assertEquals("-7.75", text(popup, R.id.tv_trade_details_orderFloat));
        popup.findViewById(R.id.tv_trade_details_tuiOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_profit_pdamage_ok).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AllDialog);
        // Closing one piece bought at 310 returns 310 − 7.75 = 302.25 to a balance that started at
        // 0.
        assertEquals(302.25, user.balance, 0.001);
        AllDialog result = (AllDialog) ShadowDialog.getLatestDialog();
        assertEquals("再来一单", text(result.getWindow().getDecorView(), R.id.tv_dialog_desc));
        result.findViewById(R.id.tv_dialog_desc).performClick(); // back to the home tab
        // The main screen is started with the index extra "1".
        assertEquals("1", started(MainActivity.class).getStringExtra("index"));
        assertFalse(result.isShowing());
    }

    @Test
    public void anOrderClosedAtAProfitJoinsTheTickerOfTheHomeTab() throws Exception {
        openHomeAs(0);
        // The position's JSON is kept so the test can watch the status and plamount that the
        // server writes into it when the position closes.
        JsonObject position = server.addPosition(user, 11, 2, 1, 290, 1); // 黄金1克 bought up at 290, now about 302.25
        View popup = buy(0, R.id.fl_home_buyUp).getContentView();
        await(() -> popup.findViewById(R.id.ll_trade_details_orderLayout).getVisibility() == View.VISIBLE);
        popup.findViewById(R.id.tv_trade_details_tuiOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_profit_pdamage_ok).performClick();
        // The test goes on only after the server has given the position status 2.
        await(() -> position.get("status").getAsInt() == 2);
        openHome(); // the home tab again
        // The expected ticker text is built from the recorded plamount, with the middle digits of
        // the login number shown as asterisks.
        await(() -> ticker(1).contains("138****0001盈利 " + position.get("plamount").getAsDouble() + " 元！")); // as the line turns up
    }

    @Test
    public void theNewUsersCouponBuysOnePieceFromTheGuidedTour() throws Exception {
        openHomeAs(0); // registered with a gold and a silver coupon, nothing paid in
        EventBus.getDefault().post(new FirstRegisterEventEntity(FirstRegisterEventEntity.FIRST_REGISTER)); // as registering does
        // Before each tap the main looper runs for 500 ms so that the next guide page is showing;
        // if a label is not found or its tap is not handled, the assertion reports that step.
        for (String step : new String[]{"下一步", "下一步", "立即用券体验"}) {
            idle(500);
            assertTrue(step, tap(home.getActivity().getWindow().getDecorView(), step));
        }
        idle(100);
        HomeNovice58TicketDialog ticket = (HomeNovice58TicketDialog) ShadowDialog.getLatestDialog();
        // The dialog's coupon field is read by reflection, and the up button is tapped only after
        // the field is set.
        await(() -> ReflectionHelpers.getField(ticket, "coupon") != null); // the user's first coupon has come
        ticket.findViewById(R.id.ll_dialog_58ticket_up).performClick();
        await(() -> started(PresentOrder.class) != null); // once the socket tells of the order
        await(() -> !ticket.isShowing()); // the socket's thread has the dialog closed on the main thread
        Order order = openOrder();
        // both coupons came with the registration and expire together, so the first listed, the gold one, is used:
        // its 58 version limits 10% and 20%
        assertEquals("11 1 2 true 0.1 0.2", order.productid + " " + order.count + " " + order.buydirection + " " + order.is58
                + " " + order.toplimit + " " + order.bottomlimit);
        // The coupon pays the whole piece, so a balance of 0 stays at 0.
        assertEquals(0, user.balance, 0);
    }
}
