/*
 * Drives the order screens against the MallServer the base class provides. A user is logged in
 * with a balance through trader and the order socket is bound. Each test then acts through the
 * TradeDetailsActivity popup, the PresentOrder list and their dialogs. It checks both the screen
 * text and the server's User record (positions, balance). Answers and socket pushes arrive
 * asynchronously, so every check waits with await until the screen or server has caught up.
 * Positions here are on goods 11 against quote 12, and the held price of 302.25 sets each expected
 * profit and loss.
 */
package com.zm.jinshimall.module.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.module.pay.RechargeActivity;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;

import java.util.ArrayList;
import java.util.List;

import network.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.MallServer;

/** J13, J23, J24: placing an order, the open positions, and the order socket that reports both. */
public class OrderFlowTest extends TradeTestBase {

    /** Taps 平仓 on the first position of the list and confirms the close. */
    private static void closeFirst(ListView list) {
        // Builds a fresh view for row 0 from the adapter instead of using a laid-out child, so the
        // tap works before the ListView has been laid out; its click opens the close confirmation
        // that the next line answers.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_trade_order_tuiOrder).performClick();
        // dialog() is read after the click, so it is the confirmation the row's button just
        // showed.
        dialog().findViewById(R.id.tv_profit_pdamage_ok).performClick();
    }

    @Test
    public void orderSocketReportsTheUsersCreatedAndClosedOrders() throws Exception {
        trader(1000);
        bindOrderSocket();
        // Each entry is prefixed with created or closed, so one list keeps both kinds of push in
        // order of arrival and its size counts them.
        final List<String> heard = new ArrayList<>();
        // setListener is static, so the listener stays in place across the reconnect later in this
        // test; that is what lets the third order still reach heard.
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String msg) {
                heard.add("created " + msg);
            }

            @Override
            public void onOrderClosed(String msg) {
                heard.add("closed " + msg);
            }
        });
        // Places 2 lots of product 21 straight through the HTTP API without any screen, so only
        // the socket push can add to heard.
        send(ApiUrls.positionSettlePriceUrl, new RequestParams.Builder().add("mobileNum", user.mobile).add("productId", "21").add("number", "2"));
        await(() -> heard.size() == 1);
        // The push must carry buydirection 1 and count 2, matching the number sent; the message
        // itself is the failure text, so a mismatch prints it.
        assertTrue(heard.get(0), heard.get(0).matches("created .*\"buydirection\":1,\"count\":2.*"));
        // Pulls the digits after "orderid": out of the pushed JSON text; e.g. created
        // {..."orderid":57,...} gives 57, which is then used to close exactly this order.
        String orderId = heard.get(0).replaceAll(".*\"orderid\":(\\d+).*", "$1");
        send(ApiUrls.positionCloseUrl, new RequestParams.Builder().add("mobileNum", user.mobile).add("orderId", orderId));
        await(() -> heard.size() == 2);
        // The close push must name the same orderid followed by a comma, so 57 does not match 571,
        // and it must carry status 2.
        assertTrue(heard.get(1), heard.get(1).matches("closed .*\"orderid\":" + orderId + ",.*\"status\":2.*"));

        server.push.dropAll(); // the push server goes away
        await(() -> server.push.bindings.isEmpty());
        // Gives any immediate reconnect real time to happen before the check; idle(0) then runs
        // only tasks already due, without moving the looper clock on.
        Thread.sleep(500);
        idle(0);
        assertTrue(server.push.bindings.isEmpty()); // no new connection at once
        // Moves the main looper's clock on five seconds so a delayed reconnect comes due; the
        // await then waits for its bind to reach the server.
        idle(5000);
        await(() -> server.push.bindings.containsValue(user.token)); // five seconds on, it connects and binds again
        // A one-lot order after the rebind; its push arriving as the third entry shows that the
        // reconnected socket still delivers to the same listener.
        send(ApiUrls.positionSettlePriceUrl, new RequestParams.Builder().add("mobileNum", user.mobile).add("productId", "21").add("number", "1"));
        await(() -> heard.size() == 3);
    }

    /** The order is bought at the goods' price of the moment; the quote rises, and closing it pays that profit back. */
    @Test
    public void buyingUpFromTheDetailsPlacesTheOrderAndClosingItAfterTheQuoteRoseShowsTheProfit() throws Exception {
        // A balance of 1000 is enough for 2 lots; u is the server's record, read later for the
        // position and the balance.
        MallServer.User u = trader(1000);
        bindOrderSocket();
        TradeDetailsActivity details = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent().putExtra("newPriceEntity", price(12))).setup().get();
        View root = details.getWindow().getDecorView();
        // Waiting for (0笔) first makes the later (1笔) prove that this order arrived, not one from
        // earlier.
        await(() -> text(root, R.id.tv_trade_holdGranary_number).equals("(0笔)"));
        root.findViewById(R.id.fl_trade_buyUp).performClick();
        // The buy button shows a PopupWindow, which Robolectric records on the application shadow;
        // its content view holds the order form.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        assertEquals("现价订货 黄金", text(pop, R.id.tv_home_pop_title) + " " + text(pop, R.id.tv_home_pop_goodsName));
        GridView lots = (GridView) pop.findViewById(R.id.home_detail_number_gv);
        await(() -> { // 2 lots, more than the gold coupon's one; the button asks for a recharge until the balance (1000) has come
            shadowOf(lots).performItemClick(10);
            return text(pop, R.id.tv_home_pop_createOrder).equals("现价订货");
        });
        double listed = AppDataStore.goodsListEntities.get(0).price; // 黄金1克 as the splash screen loaded it
        // Order money is 2 lots times the listed price, rounded to cents; e.g. 302.25 gives 604.5.
        // The fee is 1.0, which is 0.5 per lot, as the balance check below also assumes.
        assertEquals(Math.round(2 * listed * 100) / 100.0 + " 1.0", text(pop, R.id.tv_home_pop_orderMoney) + " " + text(pop, R.id.tv_home_pop_serveMoney));
        pop.findViewById(R.id.ll_home_pop_createLayout).performClick();

        await(() -> text(root, R.id.tv_trade_holdGranary_number).equals("(1笔)") && !popup.isShowing()); // the push and the answer come in either order
        JsonObject order = u.positions.get(0);
        double bought = order.get("buyprice").getAsDouble();
        // The position must record the server's current price for goods 11 as its buy price.
        assertEquals(server.price(11), bought, 0);
        // Each lot costs its price plus a 0.5 fee: 1000 − 2 × (bought + 0.5), which is 394.5 when
        // bought is 302.25.
        assertEquals(1000 - 2 * (bought + 0.5), u.balance, 1e-9);
        assertTrue(dialog().isShowing()); // the order-placed prompt of a user who never recharged
        assertEquals("前500名首充用户\n可获得 62.8元 现金券哦", text(dialog().getWindow().getDecorView(), R.id.tv_dialog_title));
        dialog().dismiss();

        // Raising quote 12 by 6 before PresentOrder loads makes the close settle higher; over 2
        // lots that is a profit near 12, hence the profit > 10 check.
        server.quote(12).last += 6; // gold rises before the user closes the order
        PresentOrder screen = Robolectric.buildActivity(PresentOrder.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_trade_order);
        await(() -> list.getAdapter().getCount() == 1);
        closeFirst(list);
        // The instanceof check skips the close confirmation, which may still be the latest dialog;
        // the win line starts with 盈利 only for a profit.
        await(() -> dialog() instanceof AllDialog && text(dialog().getWindow().getDecorView(), R.id.tv_dialog_winMoney).startsWith("盈利"));
        // plamount and sellprice are read from the same JsonObject taken from u.positions, so they
        // hold the values set by the close.
        double profit = order.get("plamount").getAsDouble();
        assertEquals(2 * (order.get("sellprice").getAsDouble() - bought), profit, 1e-9);
        assertTrue(profit > 10);
        // The 2-lot deposit comes back with the profit, and only the 1.0 fee stays spent: 1000 − 1
        // + profit.
        assertEquals(1000 - 1 + profit, u.balance, 1e-9);
        String shown = text(dialog().getWindow().getDecorView(), R.id.tv_dialog_winMoney); // the profit-share prompt
        // Strips the text around the amount and compares with a 0.011 tolerance, since the screen
        // shows the profit rounded to cents.
        assertEquals(profit, Double.parseDouble(shown.replaceAll("盈利(.*)元，快去与好友分享盈利喜悦吧", "$1")), 0.011);
    }

    @Test
    public void orderBeyondTheBalanceGoesToRechargeInstead() throws Exception {
        trader(300); // less than 2 × (302.25 + 0.5)
        TradeDetailsActivity details = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent().putExtra("newPriceEntity", price(12))).setup().get();
        // Buy-down opens the same popup as buy-up; what is checked here is the balance test, not
        // the direction.
        details.findViewById(R.id.fl_trade_buyDown).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf((GridView) pop.findViewById(R.id.home_detail_number_gv)).performItemClick(10);
        // The label turns to 充值订货 once the 300 balance has loaded and the 2-lot cost of 605.5
        // exceeds it.
        await(() -> text(pop, R.id.tv_home_pop_createOrder).equals("充值订货"));
        pop.findViewById(R.id.ll_home_pop_createLayout).performClick();
        // The tap only starts RechargeActivity and sends no order, so the balance stays at 300.
        assertEquals(RechargeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(300, user.balance, 0);
    }

    @Test
    public void positionsAreListedLimitedShownAndClosed() throws Exception {
        MallServer.User u = trader(0);
        server.addPosition(u, 11, 2, 2, 305, 1); // 2 of gold 1g bought up at 305, now at 302.25
        server.holdQuotes(); // gold where it opened, as the goods' 302.25
        bindOrderSocket();
        PresentOrder screen = Robolectric.buildActivity(PresentOrder.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_trade_order);
        // Both the header total and the row's floating figure are (302.25 − 305) × 2 = −5.5.
        await(() -> list.getAdapter().getCount() == 1 && text(screen.getWindow().getDecorView(), R.id.tv_trade_order_number).equals("-5.5"));
        assertEquals("-5.5", text(list.getAdapter().getView(0, null, list), R.id.tv_trade_order_floatNumber));

        // Opens the stop-win and stop-loss dialog for the row, whose two seek bars are set next.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_trade_order_fullDamage).performClick();
        View limits = dialog().getWindow().getDecorView();
        ((SeekBar) limits.findViewById(R.id.sb_stop_win_lose_winSeekBar)).setProgress(25);
        ((SeekBar) limits.findViewById(R.id.sb_stop_win_lose_loseSeekBar)).setProgress(10);
        // After OK, the row's label must show both limits as set on the seek bars: +25% and −10%.
        limits.findViewById(R.id.tv_dialog_stop_lose_win_ok).performClick();
        await(() -> text(list.getAdapter().getView(0, null, list), R.id.tv_trade_order_fullDamage).equals("止盈+25%\n止损-10%"));

        // A plain item tap opens OrderDetails; next skips started intents until it finds that
        // class.
        shadowOf(list).performItemClick(0);
        OrderDetails details = next(OrderDetails.class);
        // Order money 610.0 is 2 lots × 305, the buy price, not the current quote.
        assertEquals("现价订货 -5.5 610.0", text(details.getWindow().getDecorView(), R.id.tv_trade_order_details_type) + " "
                + text(details.getWindow().getDecorView(), R.id.tv_trade_order_details_number) + " "
                + text(details.getWindow().getDecorView(), R.id.tv_trade_order_details_orderMoney));

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_trade_order_tuiOrder).performClick();
        View close = dialog().getWindow().getDecorView();
        assertEquals("-5.5", text(close, R.id.tv_close_out_stateNumber));
        close.findViewById(R.id.tv_profit_pdamage_ok).performClick();
        // The empty layout shows once the list has no positions left.
        await(() -> screen.findViewById(R.id.fl_trade_order_noLayout).getVisibility() == View.VISIBLE);
        // Closing returns the 610 deposit less the 5.5 loss, from a starting balance of 0.
        assertEquals(610 - 5.5, u.balance, 1e-9);
        // With no recharge on record, the first-recharge prompt follows the close just as it
        // follows the order in the buy test.
        assertEquals("前500名首充用户\n可获得 62.8元 现金券哦", text(dialog().getWindow().getDecorView(), R.id.tv_dialog_title));
    }

    /** One screen shows result after result on one dialog: the loss after a profit has no amount line, and its button its own way. */
    @Test
    public void aLossClosedAfterAProfitShowsOnlyItsOwnResult() throws Exception {
        MallServer.User u = trader(0);
        server.addPosition(u, 11, 2, 1, 310, 1); // at a loss against 302.25
        server.addPosition(u, 11, 2, 1, 290, 1); // at a profit
        server.holdQuotes();
        bindOrderSocket();
        PresentOrder screen = Robolectric.buildActivity(PresentOrder.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_trade_order);
        await(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the 290 position: its close shows 盈利12.25元, which is 302.25 − 290 for one lot.
        closeFirst(list);
        await(() -> dialog() instanceof AllDialog && text(dialog().getWindow().getDecorView(), R.id.tv_dialog_winMoney).startsWith("盈利12.25元"));
        // The AllDialog instance is kept so the second result can be checked on the same object
        // after it is dismissed.
        AllDialog result = (AllDialog) dialog();
        result.dismiss();
        // Waits for the closed row to leave the list before closing again, so closeFirst reaches
        // the 310 position.
        await(() -> list.getAdapter().getCount() == 1);
        closeFirst(list);
        // The loss result reuses the dismissed dialog, so isShowing turns true again when it is
        // shown for the loss.
        await(() -> result.isShowing());
        // For a loss the amount line is hidden.
        assertEquals(View.GONE, result.findViewById(R.id.tv_dialog_winMoney).getVisibility());
        result.findViewById(R.id.tv_dialog_desc).performClick(); // 去领券
        assertEquals(RechargeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCouponOrderAtALossClosesThroughItsNoticeAndTheCouponComesAgain() throws Exception {
        MallServer.User u = trader(0);
        server.addPosition(u, 11, 2, 1, 305, 1).addProperty("is58", true); // bought with the 58元 coupon, now at a loss
        bindOrderSocket();
        PresentOrder screen = Robolectric.buildActivity(PresentOrder.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_trade_order);
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("0.0", text(row, R.id.tv_trade_order_floatNumber)); // a coupon order loses nothing
        row.findViewById(R.id.tv_trade_order_tuiOrder).performClick();
        assertEquals("0.0", text(dialog().getWindow().getDecorView(), R.id.tv_close_out_stateNumber));
        // This OK press does not send the close; it opens the notice dialog, whose button on the
        // next line does.
        dialog().findViewById(R.id.tv_profit_pdamage_ok).performClick();
        dialog().findViewById(R.id.tv_tui_order_desc_tuiOrder).performClick(); // 退单说明: the close goes out from here
        // Done means the list is empty and a fresh dialog offers the coupon again with 立即使用.
        await(() -> screen.findViewById(R.id.fl_trade_order_noLayout).getVisibility() == View.VISIBLE && dialog().isShowing()
                && text(dialog().getWindow().getDecorView(), R.id.tv_dialog_desc).equals("立即使用"));
        // The coupon order neither charged nor paid anything, so the balance stays 0.
        assertEquals(0, u.balance, 0);
    }
}
