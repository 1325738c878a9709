/*
 * Checks UserOrderActivity against three seeded positions. The pending tab adds up the open
 * profits, sets a take-profit limit through the stop dialog, and then closes the gold order, which
 * must reach the server as status 2 and raise the profit-share prompt. A second UserOrderActivity,
 * opened from the 退订 row, lists the closed order and all three orders. After the order is removed
 * at the server, a pull down empties the 退订 list.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.dialog.AllDialog;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J36: my orders. Pending pickup: total profit, stop limits, closing; the other tabs list the orders by status. */
public class UserOrderTest extends UserTestBase {

    /**
     * Reads the latest dialog's root view afresh each time, because a step may have shown a new
     * dialog.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void pendingOrdersAreLimitedAndClosedThenShownByStatus() throws Exception {
        logIn("13900000036");
        server.holdQuotes();
        JsonObject gold = server.addPosition(user, 11, 2, 1, 300, 1); // bought up at 300, now 302.25: +2.25
        server.addPosition(user, 21, 2, 1, 370, 1);                   // bought up at 370, now 368.4: -1.6
        server.addPosition(user, 31, 1, 1, 52, 3).addProperty("toplimit", 0.29); // picked up, its limit was 29%
        View my = openMyTab().getView();
        my.findViewById(R.id.ll_my_daiTiHuo).performClick();
        // Sends the binding again on every check until the server holds a binding for this user's
        // token.
        await(() -> { // the order socket of the main screen, bound to the user
            OrderSocketClient.getInstance().sendBindingUser();
            return server.push.bindings.containsValue(user.token);
        });
        UserOrderActivity orders = next(UserOrderActivity.class);
        List<Fragment> tabs = orders.getSupportFragmentManager().getFragments();
        // Fragment 1 is the pending-pickup tab.
        View pending = tabs.get(1).getView();
        ListView list = (ListView) pending.findViewById(R.id.lv_trade_order);
        // The total is +2.25 plus -1.6, which gives 0.65; the next line compares its text color
        // with the color_E6423F resource.
        await(() -> list.getCount() == 2 && text(pending, R.id.tv_trade_order_number).equals("0.65"));
        assertEquals(orders.getResources().getColor(R.color.color_E6423F), ((TextView) pending.findViewById(R.id.tv_trade_order_number)).getCurrentTextColor());

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_trade_order_fullDamage).performClick(); // gold
        ((SeekBar) dialogView().findViewById(R.id.sb_stop_win_lose_winSeekBar)).setProgress(25);
        // Confirming after setting the take-profit bar to 25 must show 止盈+25% on the row, with 无
        // for the unset stop-loss, and store a toplimit of 0.25 at the server.
        dialogView().findViewById(R.id.tv_dialog_stop_lose_win_ok).performClick();
        await(() -> text(list.getAdapter().getView(1, null, list), R.id.tv_trade_order_fullDamage).equals("止盈+25%\n无")); // reloaded after the answer
        assertEquals(0.25, gold.get("toplimit").getAsDouble(), 0);

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_trade_order_tuiOrder).performClick();
        // Before confirming, the close dialog shows the gold order's profit of +2.25.
        assertEquals("+2.25", text(dialogView(), R.id.tv_close_out_stateNumber));
        dialogView().findViewById(R.id.tv_profit_pdamage_ok).performClick();
        // Closing leaves one pending order, and the AllDialog prompt then reports the same 2.25.
        await(() -> list.getCount() == 1 && ShadowDialog.getLatestDialog() instanceof AllDialog);
        await(() -> text(dialogView(), R.id.tv_dialog_winMoney).equals("盈利2.25元，快去与好友分享盈利喜悦吧")); // the profit-share prompt
        assertEquals(2, gold.get("status").getAsInt());

        my.findViewById(R.id.ll_my_tuiOrder).performClick(); // the 退订 orders, opened again
        UserOrderActivity history = next(UserOrderActivity.class);
        List<Fragment> historyTabs = history.getSupportFragmentManager().getFragments();
        // Opening from the 退订 row selects tab 2 directly.
        assertTrue(historyTabs.get(2).isVisible());
        ExpandableListView refunded = (ExpandableListView) historyTabs.get(2).getView().findViewById(R.id.elv_user_order);
        await(() -> refunded.getExpandableListAdapter().getGroupCount() == 1);
        View group = refunded.getExpandableListAdapter().getGroupView(0, false, null, refunded);
        assertEquals("黄金1克 +2.25 订单状态: 已退订", text(group, R.id.tv_user_order_item_name) + " "
                + text(group, R.id.tv_user_order_item_value) + " " + text(group, R.id.tv_user_order_item_state));
        ExpandableListView all = (ExpandableListView) historyTabs.get(0).getView().findViewById(R.id.elv_user_order);
        await(() -> all.getExpandableListAdapter().getGroupCount() == 3);
        // The toplimit of 0.29 set on the picked-up order shows as 29% in this detail row.
        assertEquals("29%", text(all.getExpandableListAdapter().getChildView(0, 0, true, null, all), R.id.tv_user_order_son_item_left_value3));

        synchronized (server) { // gone at the server: pulling the 退订 list down empties it
            user.positions.remove(gold);
        }
        swipe(historyTabs.get(2).getView().findViewById(R.id.smart_refresh_order_all), 400);
        await(() -> refunded.getExpandableListAdapter().getGroupCount() == 0);
        // With no orders left, ll_user_order_tradeDetails_layout is shown.
        assertEquals(View.VISIBLE, historyTabs.get(2).getView().findViewById(R.id.ll_user_order_tradeDetails_layout).getVisibility());
    }
}
