/*
 * Exercises the home tab against the test server: the quote list and the gold and silver details
 * it drives, the buy-up share bar, the 喜报 ticker, the live room and activity tiles, the news tab
 * titles, and the logged-out paths. The server is seeded with positions before the tab opens, so
 * the first answers already contain them. A second test holds the server lock while tapping the
 * chart before any price arrives, then checks that a destroyed main screen asks for no more
 * prices.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.live.LiveDetailsActivity;
import com.zm.jinshimall.module.live.entity.LiveEntity;
import com.zm.jinshimall.module.trade.TradeDetailsActivity;
import com.zm.jinshimall.module.user.LoginActivity;

import org.junit.Test;

import server.MallServer;

/** J14: the home tab's parts against the stand-in. */
public class HomeTabTest extends HomeTestBase {

    @Test
    public void homeTabShowsTheMarketAndItsPartsLeadOn() throws Exception {
        // Two of the three positions on product 11 are bought up, which gives the 67% and 33%
        // shares checked below (2/3 and 1/3, rounded).
        MallServer.User other = server.seedUser("13900000009"); // two of three open positions in 黄金1克 bought up
        server.addPosition(other, 11, 2, 1, 300, 1);
        server.addPosition(other, 11, 2, 1, 300, 1);
        server.addPosition(other, 11, 1, 1, 300, 1);
        openHome();

        assertEquals(2, ((ViewGroup) this.<ViewGroup>find(R.id.home_banner).getChildAt(1)).getChildCount()); // a dot per banner
        RecyclerView goods = find(R.id.rlv_home_goods);
        // Row 0 is 黄金; tapping it shows quote 12's details in the region tab group and the
        // today/yesterday fields.
        goods.getChildAt(0).performClick(); // 黄金, the quote of the gold goods
        idle(20);
        MallServer.Quote gold = server.quote(12);
        assertEquals("12", this.<FragmentHostTabGroup>find(R.id.k_home_region_tab_group).getCurrentFragment().getArguments().getString("extra_type_code"));
        // Both fields use two decimals, the same as the app's price strings.
        assertEquals("今开: " + String.format("%.2f", gold.open), text(home.getView(), R.id.tv_home_goods_todayOpen));
        assertEquals("昨收: " + String.format("%.2f", gold.close), text(home.getView(), R.id.tv_home_goods_yesterdayClosed));
        find(R.id.home_minute_line).performClick();
        assertEquals(12, ((NewPriceEntity) started(TradeDetailsActivity.class).getSerializableExtra("newPriceEntity")).productId);
        await(() -> text(home.getView(), R.id.buy_up_radio_tv).startsWith("67%")); // of the open gold goods orders
        assertEquals("33%用户结算价订货", text(home.getView(), R.id.buy_down_radio_tv));
        goods.getChildAt(1).performClick(); // 白银: the buy bar follows the product
        // Silver's open positions split evenly, so the buy bar reads 50%.
        await(() -> text(home.getView(), R.id.buy_up_radio_tv).startsWith("50%"));

        // Two turns of the ticker show the first lines of the two profitable orders, sorted.
        assertEquals("[金先生盈利 2.1 元！, 银女士盈利 2.0 元！]", ticker(2).toString()); // the orders others closed at a profit
        assertEquals("进行中", text(home.getView(), R.id.tv_live_home_state)); // the room of the home tab, live now
        find(R.id.home_live_ll).performClick();
        assertEquals(1, ((LiveEntity) started(LiveDetailsActivity.class).getSerializableExtra("LiveEntity")).liveId);
        find(R.id.iv_home_activity1).performClick(); // the large tile, columnType 3
        assertEquals(ApiUrls.baseUrl + "h5/discovery/activity1.html", started(BrowserActivity.class).getStringExtra("url"));

        ViewGroup newsTabs = (ViewGroup) this.<ViewGroup>find(R.id.home_common_tab_layout).getChildAt(0);
        assertEquals("最新消息 24H快讯 财经日历", ((TextView) newsTabs.getChildAt(0)).getText() + " "
                + ((TextView) newsTabs.getChildAt(1)).getText() + " " + ((TextView) newsTabs.getChildAt(2)).getText());
        // With no one logged in, the holdings count reads zero, and a buy tap leads to the login
        // screen.
        assertEquals("(0笔)", text(home.getView(), R.id.tv_home_holdGranary_number)); // logged out
        find(R.id.fl_home_buyUp).performClick();
        assertTrue(started(LoginActivity.class) != null);
    }

    @Test
    public void theChartTappedBeforeThePricesCameOpensOnceTheyHaveAndAClosedTabAsksNoMore() throws Exception {
        splash();
        // The chart is tapped, and the screen opened, while the test holds the server lock, so
        // these steps run before any server answer.
        synchronized (server) { // the stand-in answers nothing meanwhile
            openMain();
            home = (HomeFragment) currentTab();
            find(R.id.home_minute_line).performClick();
        }
        int quotes = server.quotes().size();
        await(() -> {
            idle(20);
            return this.<RecyclerView>find(R.id.rlv_home_goods).getChildCount() == quotes;
        });
        // Once the goods list has a row per quote, a chart tap starts the trade screen.
        find(R.id.home_minute_line).performClick();
        assertTrue(started(TradeDetailsActivity.class) != null);

        mainController.pause().stop().destroy();
        // The sleep lets a request already sent come back, and `idle(0)` runs its callback before
        // the store is cleared.
        Thread.sleep(300); // the answer on its way
        idle(0);
        AppDataStore.newPriceEntities.clear();
        // Three one-second rounds of main-looper time, each with a pause for network answers,
        // would give a still-running poller time to refill the prices.
        for (int i = 0; i < 3; i++) {
            idle(1000);
            Thread.sleep(300);
        }
        idle(0);
        assertTrue(AppDataStore.newPriceEntities.isEmpty()); // no more prices asked for
    }
}
