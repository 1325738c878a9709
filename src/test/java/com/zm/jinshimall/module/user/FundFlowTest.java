/*
 * Creates two positions for a logged-in user, opens the fund flow from the My tab and checks its
 * three entries, newest first. It then pulls up for a next page and expects the end-of-list toast,
 * with the count unchanged.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.zm.jinshimall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** J33: the fund flow lists what the user's orders paid and got back, newest first; pulling up asks for the next page. */
public class FundFlowTest extends UserTestBase {

    private static String row(RecyclerView list, int index) {
        // findViewByPosition returns only rows already laid out, which is why the test idles once
        // after the count reaches 3.
        View row = list.getLayoutManager().findViewByPosition(index);
        int[] ids = {R.id.activity_trade_turnover_item_date, R.id.activity_trade_turnover_item_priceType,
                R.id.activity_trade_turnover_item_price, R.id.activity_trade_turnover_item_Nub};
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(text(row, id)).append(' ');
        return shown.toString().trim();
    }

    @Test
    public void listsPaymentsAndRefundsThenReportsTheEnd() throws Exception {
        logIn("13900000033");
        JsonObject bought = server.addPosition(user, 11, 2, 1, 300, 1);     // paid 300 + fee 0.5
        JsonObject refunded = server.addPosition(user, 21, 1, 2, 370, 2);  // 退订: paid 740 + fee 1, got 740 back
        openMyTab().getView().findViewById(R.id.ll_my_userMoney).performClick();
        ActivityTradeTurnover flow = next(ActivityTradeTurnover.class);
        RecyclerView list = (RecyclerView) flow.findViewById(R.id.rlv_trade_turnover_system);
        // Three entries from two positions: a payment for the first, and a payment plus a refund
        // for the refunded one.
        await(() -> list.getAdapter().getItemCount() == 3);
        idle(0);
        // Entries are dated today in yy/MM/dd form, since both positions were just created.
        String today = new SimpleDateFormat("yy/MM/dd").format(new Date()) + " ";
        assertEquals(today + "退订 +740.00 " + refunded.get("ordernum").getAsString(), row(list, 0));
        assertEquals(today + "订货 -741.00 " + refunded.get("ordernum").getAsString(), row(list, 1));
        // 300 plus the 0.5 fee gives −300.50.
        assertEquals(today + "订货 -300.50 " + bought.get("ordernum").getAsString(), row(list, 2));

        swipe(flow.findViewById(R.id.define_bga_refresh), -400); // pull up for the next page: there is none
        idle(1000);
        // The end-of-list toast is polled for after the looper has run the load.
        await(() -> toasted("您已加载至最后"));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
