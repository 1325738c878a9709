/*
 * Tests resting orders placed from TradeDetailsActivity through HangOrderActivity, listed in
 * HangOrderDetailsActivity, then cancelled. The first test opens the form, picks a lot with a gold
 * coupon, is refused an empty and then an invalid price, and places the order at 290 without the
 * coupon. It then checks the details count, the list row and the cancel. The second test clears
 * the goods list and checks that the order is refused while the button stays usable.
 */
package com.zm.jinshimall.module.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J25: a resting order placed from the product details, listed and cancelled. */
public class HangOrderTest extends TradeTestBase {

    @Test
    public void restingOrderIsPlacedListedAndCancelled() throws Exception {
        trader(1000);
        // The details screen is built for the entity that price(12) returns. Keeping the
        // controller lets the test pause and resume it later.
        ActivityController<TradeDetailsActivity> details = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent().putExtra("newPriceEntity", price(12))).setup();
        View root = details.get().getWindow().getDecorView();
        // The resting-order count starts at zero.
        await(() -> text(root, R.id.tv_trade_register_number).equals("(0笔)"));
        root.findViewById(R.id.fl_trade_register).performClick();
        HangOrderActivity hang = next(HangOrderActivity.class);
        dialog().findViewById(R.id.tv_hang_order_desc_ok).performClick(); // the notice shown on first use
        // Dismissing the notice saves a preference, so it will not show on later visits.
        assertTrue(UserPreferences.isHangOrder());
        assertEquals("黄金", text(hang.getWindow().getDecorView(), R.id.tv_creat_order_goodsType));
        hang.findViewById(R.id.ll_creat_order_downLayout).performClick(); // 结算价订货
        // Item 11 is clicked again on every poll, because the coupons arrive asynchronously and a
        // click made before they come picks no coupon.
        await(() -> { // 1 lot: the gold coupon's one, once the coupons have come
            shadowOf((GridView) hang.findViewById(R.id.hang_order_number_gv)).performItemClick(11);
            return text(hang.getWindow().getDecorView(), R.id.tv_creat_order_ticketDesc).equals("58元黄金体验券");
        });
        // With the coupon on, the order price is the first goods' price and the service fee is
        // 0.0.
        assertEquals(AppDataStore.goodsListEntities.get(0).price + " 订货服务费:  0.0 58元黄金体验券", text(hang.getWindow().getDecorView(), R.id.tv_creat_order_orderPrice)
                + " " + text(hang.getWindow().getDecorView(), R.id.tv_creat_order_feePrice) + " " + text(hang.getWindow().getDecorView(), R.id.tv_creat_order_ticketDesc));
        hang.findViewById(R.id.tv_creat_order_hangOrder).performClick();
        // An empty price is refused at once, before any request is made.
        assertEquals("请输入挂单价", toast());
        ((EditText) hang.findViewById(R.id.et_creat_order_price)).setText("."); // no number: the stand-in refuses price 0
        hang.findViewById(R.id.tv_creat_order_hangOrder).performClick();
        await(() -> "挂单价格不正确".equals(toast()));
        // The button stays disabled while the refused request is in flight and is enabled again
        // once it ends.
        tick(() -> hang.findViewById(R.id.tv_creat_order_hangOrder).isEnabled());
        hang.findViewById(R.id.iv_creat_order_ticket).performClick(); // the coupon toggled off: paid in full
        ((EditText) hang.findViewById(R.id.et_creat_order_price)).setText("290");
        ((EditText) hang.findViewById(R.id.et_creat_order_errorNumber)).setText("1.5");
        hang.findViewById(R.id.tv_creat_order_hangOrder).performClick();
        await(hang::isFinishing);
        // The success toast is shown as the form closes.
        assertEquals("挂单成功", toast());

        details.pause().resume(); // back on the details: the count is read again
        await(() -> text(root, R.id.tv_trade_register_number).equals("(1笔)"));
        root.findViewById(R.id.fl_trade_register).performClick();
        HangOrderActivity again = next(HangOrderActivity.class);
        // The title badge counts the order just placed.
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.tv_creat_order_titleRight_mes));
        again.findViewById(R.id.tv_creat_order_titleRight).performClick();
        HangOrderDetailsActivity list = next(HangOrderDetailsActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_creat_order_details);
        await(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        // Type, price, quantity and the range of 1.5 as typed, with 290 shown as "290.0".
        assertEquals("结算价订货 290.0 1件 1.5", text(row, R.id.tv_creat_order_details_lValue1) + " " + text(row, R.id.tv_creat_order_details_price)
                + " " + text(row, R.id.tv_creat_order_details_lValue2) + " " + text(row, R.id.tv_creat_order_details_rValue2));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_creat_order_details_ticket).getVisibility()); // no coupon on it
        row.findViewById(R.id.tv_creat_order_details_cancel).performClick();
        dialog().findViewById(R.id.tv_integral_mall_results_ticket).performClick(); // 撤单提示: 确定
        // Once the cancel is answered, the list is empty and the no-message layout appears.
        await(() -> list.findViewById(R.id.ll_creat_order_details_noMassge).getVisibility() == View.VISIBLE);
    }

    /**
     * With no goods loaded, placing the order must fail at once and leave the button usable for a
     * retry.
     */
    @Test
    public void withoutGoodsTheOrderIsRefusedAndMayBeTriedAgain() throws Exception {
        trader(1000);
        AppDataStore.goodsListEntities.clear(); // as a goods list that did not come leaves it
        View root = Robolectric.buildActivity(TradeDetailsActivity.class, new Intent().putExtra("newPriceEntity", price(12))).setup().get().getWindow().getDecorView();
        root.findViewById(R.id.fl_trade_register).performClick();
        HangOrderActivity hang = next(HangOrderActivity.class);
        ((EditText) hang.findViewById(R.id.et_creat_order_price)).setText("290");
        hang.findViewById(R.id.tv_creat_order_hangOrder).performClick();
        // The refusal is shown straight away, not after an answer.
        assertEquals("下单失败，请稍后重试~", toast());
        // The button is still enabled, so the user can try again.
        assertTrue(hang.findViewById(R.id.tv_creat_order_hangOrder).isEnabled());
    }
}
