/*
 * Tests RegisterService, which reloads the resting-order list and then polls the current price
 * once a second, buying the orders whose range holds the quote. HTTP answers arrive on real
 * threads, while the main looper's clock moves only when a test calls idleFor. So settle() lets
 * the answers in without letting any delayed tick fire. asks() reads the server's per-path request
 * counts, which show how many reloads and price polls actually happened.
 */
package com.zm.jinshimall.module.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zm.jinshimall.auxiliary.api.OrderRequests;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.trade.TradeTestBase;
import com.zm.jinshimall.module.trade.entity.Order;
import com.zm.jinshimall.module.trade.socket.OrderSocketClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7: the service MainActivity starts buys a resting order once the quote is inside its range. */
public class RegisterServiceTest extends TradeTestBase {

    /**
     * Keys are paths relative to the base URL, so the prefix is cut off. A path never asked gives
     * 0.
     */
    private int asks(String url) {
        synchronized (server) { // the stand-in counts while it answers
            return server.asks.getOrDefault(url.substring(ApiUrls.baseUrl.length()), 0);
        }
    }

    /** Lets the answers come in for half a second while the main looper's clock stands still. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 10 ms give about half a second of real time. idle() runs only tasks already
        // due, never the delayed ones.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A resting order of number gold 1g bought down, within 50 of the gold quote. */
    private void restingOrder(int number) throws InterruptedException {
        double quote = server.quote(12).last;
        send(ApiUrls.restingOrderUrl, new RequestParams.Builder().add("mobileNum", user.mobile).add("productId", "11").add("goodsId", "12")
                .add("number", "" + number).add("buyDirection", "1").add("price", "" + quote)
                .add("topPrice", "" + (quote + 50)).add("bottomPrice", "" + (quote - 50)));
    }

    @Test
    public void everyOrderInRangeIsBoughtOnTheSameTick() throws Exception {
        trader(1000);
        restingOrder(1);
        restingOrder(1);
        // A single reload with a single price answer must buy both orders.
        RegisterService.refreshRestingOrders();
        await(() -> user.positions.size() == 2); // the clock stands still: one price answer buys both
    }

    @Test
    public void overlappingReloadsKeepOnePollingLoop() throws Exception {
        trader(1000);
        RegisterService.refreshRestingOrders();
        RegisterService.refreshRestingOrders(); // a second reload before the first is answered
        // Both reloads reach the server before the polling is checked.
        await(() -> asks(ApiUrls.restingQueryUrl) == 2);
        settle(); // both answers in, with the first ticks they start
        int prices = asks(ApiUrls.currPriceUrl);
        // One second of looper time lets exactly one scheduled tick per loop run.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> asks(ApiUrls.currPriceUrl) > prices);
        settle();
        // Two loops would have raised the count by 2 in that second.
        assertEquals(prices + 1, asks(ApiUrls.currPriceUrl)); // one loop: one tick a second
    }

    @Test
    public void aRefusedReloadIsTriedAgainASecondLater() throws Exception {
        RegisterService.refreshRestingOrders(); // no one logged in: the stand-in refuses the list
        settle();
        // Only one list request, because the retry is delayed a second and the clock has not
        // moved.
        assertEquals(1, asks(ApiUrls.restingQueryUrl));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        await(() -> asks(ApiUrls.restingQueryUrl) == 2);
    }

    /**
     * MainActivity starts the service. The test starts it, places a 2-lot resting order, and waits
     * for the order to be created and the balance charged.
     */
    @Test
    public void restingOrderIsBoughtWhenTheQuoteIsInItsRange() throws Exception {
        trader(1000);
        bindOrderSocket();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] started = new Intent[1];
        // The lambda must write through an array, because a local it captures has to be
        // effectively final.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null); // after emptying the resting orders
        // The service is created from the captured intent, with flags 0 and start id 1.
        Robolectric.buildService(RegisterService.class, started[0]).create().startCommand(0, 1);

        final List<String> created = new ArrayList<>();
        // Records each order-created message, so the test knows when the buy has gone through.
        OrderSocketClient.setListener(new OrderSocketClient.OrderSocketListener() {
            @Override
            public void onOrderCreated(String msg) {
                created.add(msg);
            }

            @Override
            public void onOrderClosed(String msg) {
            }
        });
        restingOrder(2);
        RegisterService.refreshRestingOrders(); // as HangOrderActivity does once the order is in
        tick(() -> !created.isEmpty());

        final List<Order> orders = new ArrayList<>();
        OrderRequests.getOrderList(1, "1", ApplicationEntrance.getInstance(), null, new OrderRequests.OrderListCallback() {
            @Override
            public void onSuccess(List<Order> orderList) {
                orders.addAll(orderList);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        await(() -> !orders.isEmpty());
        // Product 11, direction 1, count 2, as the resting order was placed.
        assertEquals("11 1 2", orders.get(0).productid + " " + orders.get(0).buydirection + " " + orders.get(0).count);
        // The charge is count times (buyprice + 0.5). For example, a buy price of 300 gives 1000 −
        // 2 × 300.5 = 399.
        assertEquals(1000 - 2 * (orders.get(0).buyprice + 0.5), user.balance, 1e-9); // bought at the price of the moment
    }
}
