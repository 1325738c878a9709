/*
 * Drives UserRequests, OrderRequests and SmsRequests against a MallServer with a logged-in user.
 * Each test collects callback values in results and waits with await until something arrives. It
 * then checks the parsed value and, where the request stores data, the saved user.
 */
package com.zm.jinshimall.auxiliary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.user.entity.Coupon;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J16, J17, J19, J20: the app's request classes against the stand-in. */
public class ApiRequestsTest extends BackendTestBase {
    /**
     * Filled by callbacks run on the main looper; each test reads its first entry after await.
     */
    private final List<Object> results = new ArrayList<>();
    private ApplicationEntrance app;

    @Before
    public void setUp() {
        app = ApplicationEntrance.getInstance();
    }

    @Test
    public void balanceIsReadForTheStoredMobile() throws Exception {
        logIn("13800000001").balance = 88.8;
        UserRequests.getBalance(app, null, balance -> results.add(balance));
        await(() -> !results.isEmpty());
        // A delta of 0 means the parsed balance must equal 88.8 exactly.
        assertEquals(88.8, (Double) results.get(0), 0);
    }

    @Test
    public void couponsAreListedAndMarkTheirMetalGroups() throws Exception {
        // the goods list the splash screen loads: it tells gold, silver and copper products apart
        AppDataStore.goodsListEntities.clear();
        for (JsonElement goods : server.goods()) {
            AppDataStore.goodsListEntities.add(new Gson().fromJson(goods, GoodsListEntity.class));
        }
        logIn("13800000001");
        server.useCoupon(user, 1); // the gold coupon of registration; the silver one stays valid
        UserRequests.getCoupons(app, null, new UserRequests.CouponListCallback() {
            @Override
            public void onSuccess(Map<String, List<Coupon>> couponsMap) {
                results.add(couponsMap);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
        await(() -> !results.isEmpty());
        // Unchecked cast: results holds the map when onSuccess ran, and a "failure" string would
        // fail here with a ClassCastException.
        Map<String, List<Coupon>> coupons = (Map<String, List<Coupon>>) results.get(0);
        // With the gold coupon used, the silver one is the first valid entry and points at product
        // 21.
        assertEquals("62.8元白银体验券", coupons.get("valid").get(0).couponName);
        assertEquals(21, coupons.get("valid").get(0).product.productId);
        assertEquals("USED", coupons.get("invalid").get(0).status);
        UserEntity stored = UserPreferences.getUser(app);
        // The stored flags follow the valid coupons only: silver is set, gold and copper are not,
        // and ticket holds the product ids as strings, here just "21".
        assertFalse(stored.goldTicket);
        assertTrue(stored.silverTicket);
        assertFalse(stored.copperTicket);
        assertEquals(Collections.singleton("21"), stored.ticket);
    }

    @Test
    public void orderListKeepsTheTypeAndRecountsOpenProfit() throws Exception {
        logIn("13800000001");
        // Held quotes keep the gold price fixed, so the recounted profit is predictable.
        server.holdQuotes();
        server.addPosition(user, 11, 1, 6, 306.4, 1);   // open, bought down, gold now at 302.25: 4.15 × 6, no cent lost
        server.addPosition(user, 21, 1, 1, 370, 3);     // picked up
        OrderRequests.getOrderList(1, "1", app, null, new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                results.addAll(orderList);
            }

            @Override
            public void onFailure(String code, String message) {
                results.add(code);
            }
        });
        await(() -> !results.isEmpty());
        // One order only: the picked-up position does not appear in this list.
        assertEquals(1, results.size());
        Order order = (Order) results.get(0);
        assertEquals(11, order.productid);
        // (306.4 − 302.25) × 6 = 24.9, and a delta of 0 allows no rounding loss.
        assertEquals(24.9, order.plamount, 0);
    }

    @Test
    public void smsCodeIsSentOrItsFailureShown() throws Exception {
        logIn("13800000001");
        SmsRequests.sendVerificationCode("13800000001", "withdraw", app, null);
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("验证码已发送", latestToast());
        // The server keeps the code it sent; a valid request yields exactly four digits.
        assertTrue(server.smsCode("13800000001").matches("\\d{4}"));

        // A seven-digit number makes the request fail, which is shown as a toast.
        SmsRequests.sendVerificationCode("1380000", "withdraw", app, null);
        // Toast counts add up across the test, so the second request waits for a count of 2.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("获取验证码失败", latestToast());
    }

    private static String latestToast() {
        // Reads the text of the standard message TextView inside the latest toast's view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
