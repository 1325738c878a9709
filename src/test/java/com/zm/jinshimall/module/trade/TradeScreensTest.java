/*
 * Opens the trade tab inside MainActivity and the product details screen, then checks what they
 * show against the server's goods and quotes. The checks cover row prices and changes, titles, the
 * last close, hold counts, news per metal and the drawn charts. Price updates reach these screens
 * only through the home tab's price poll, so tests start that poll themselves with
 * HomeDataHelper.loadNewPrices and wait for it. Charts and pictures are checked by drawing a view
 * into a bitmap and counting coloured pixels, which needs the native graphics mode set on the
 * class. Timers and image loads are driven with tick.
 */
package com.zm.jinshimall.module.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.widget.ckchart.CandleEntity;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.HomeUtils.HomeDataHelper;
import com.zm.jinshimall.module.home.adapter.RHomeGoodsAdapter;
import com.zm.jinshimall.module.home.entity.HomeMessage;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.TabEntity;
import com.zm.jinshimall.module.trade.kline.KLineFragment;
import com.zm.jinshimall.module.trade.kline.KLineRegionFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import server.MallServer;

/** J21, J22: the trade tab's goods and a product's details with its charts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeScreensTest extends TradeTestBase {

    @Test
    public void tradeTabListsTheGoodsAndOpensTheirProduct() throws Exception {
        ListView list = openTradeTab();
        assertEquals(3, list.getAdapter().getCount()); // the three "-C" goods; the quote "-P" is not sold
        View row = list.getAdapter().getView(0, null, list);
        // The subscription text is the listed goods price from the splash load, appended after ¥
        // without formatting.
        assertEquals("黄金1克 ¥" + AppDataStore.goodsListEntities.get(0).price, text(row, R.id.tv_trade_item_goodsName) + " " + text(row, R.id.tv_trade_item_subscription));
        server.holdQuotes();
        MallServer.Quote gold = server.quote(12);
        // Setting last 3.5 below close makes the expected change −3.5, a falling price.
        gold.last = gold.close - 3.5; // gold falls below the last close
        List<NewPriceEntity> prices = new ArrayList<>(); // the home tab's price poll, which the trade tab listens to
        // The adapter exists only to satisfy loadNewPrices; prices fills once the poll answers,
        // and the trade rows update from the same poll.
        HomeDataHelper.loadNewPrices(list.getContext(), new RHomeGoodsAdapter(list.getContext(), prices, R.layout.fragment_home_goods_item), prices);
        await(() -> !prices.isEmpty());
        int[] metals = {12, 22, 32}; // the rows' metals: gold, silver, copper
        // Each row shows its metal's last price to two decimals, so rows 0 to 2 must match quotes
        // 12, 22 and 32.
        for (int i = 0; i < metals.length; i++) {
            assertEquals(String.format("%.2f", server.quote(metals[i]).last), text(list.getAdapter().getView(i, null, list), R.id.tv_trade_item_price));
        }
        row = list.getAdapter().getView(0, null, list);
        assertEquals("-3.5", text(row, R.id.tv_trade_item_floatNumber));
        // A falling price is coloured with color_19AC18.
        assertEquals(list.getResources().getColor(R.color.color_19AC18), ((TextView) row.findViewById(R.id.tv_trade_item_price)).getCurrentTextColor());
        shadowOf(list).performItemClick(0);
        // next builds the started TradeDetailsActivity from its intent, so the title shows the
        // product the row passed.
        TradeDetailsActivity details = next(TradeDetailsActivity.class);
        assertEquals("黄金", text(details.getWindow().getDecorView(), R.id.tv_trade_detail_title));
        shadowOf(list).performItemClick(1); // 白银100克: the silver quote
        View silver = next(TradeDetailsActivity.class).getWindow().getDecorView();
        assertEquals(String.format("白银 昨收: %.2f", server.quote(22).close), text(silver, R.id.tv_trade_detail_title) + " " + text(silver, R.id.tv_trade_details_lastClose));
        ListView news = (ListView) silver.findViewById(R.id.lv_trade_details_message);
        await(() -> news.getAdapter().getCount() > 0);
        assertEquals("1 白银周评", news.getAdapter().getCount() + " " + ((HomeMessage) news.getAdapter().getItem(0)).desc); // silver's news alone
    }

    @Test
    public void longPressOnGoodsShowsItsPicture() throws Exception {
        ListView list = openTradeTab();
        // Calls the long-click listener directly for row 1, as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        GoodsDetails viewer = next(GoodsDetails.class);
        ImageView picture = (ImageView) viewer.findViewById(R.id.ziv_goods_details);
        // The picture loads asynchronously; tick advances the looper until a drawable is set.
        tick(() -> picture.getDrawable() != null);
        // At least one coloured pixel means an actual image was drawn, not only white or grey.
        assertTrue(coloured(picture) > 0);
    }

    /** The main screen with the trade tab, as the splash screen sets the tabs from the server's list. */
    private ListView openTradeTab() {
        // tabType 2 must be read by MainActivity as the trade tab, and the entry has to be in the
        // static list before the activity is built.
        TabEntity tab = new TabEntity();
        tab.tabType = 2;
        tab.tabName = "交易";
        AppDataStore.tabEntities.add(tab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (ListView) main.findViewById(R.id.lv_trade);
    }

    @After
    public void dropTabs() {
        // tabEntities is static and outlives the test, so the tab added by openTradeTab is removed
        // after each test.
        AppDataStore.tabEntities.clear();
    }

    @Test
    public void productDetailsShowPricesCountsAndCharts() throws Exception {
        MallServer.User u = trader(0);
        // One open position, so the counts below read (1笔) held and (0笔) registered.
        server.addPosition(u, 11, 2, 1, 300, 1);
        TradeDetailsActivity details = Robolectric.buildActivity(TradeDetailsActivity.class,
                new Intent().putExtra("newPriceEntity", price(12))).setup().get();
        View root = details.getWindow().getDecorView();
        MallServer.Quote quote = server.quote(12);
        assertEquals(String.format("昨收: %.2f", quote.close), text(root, R.id.tv_trade_details_lastClose));
        await(() -> text(root, R.id.tv_trade_holdGranary_number).equals("(1笔)") && text(root, R.id.tv_trade_register_number).equals("(0笔)"));
        assertEquals("50%用户现价订货", text(root, R.id.buy_up_radio_tv));
        ListView news = (ListView) root.findViewById(R.id.lv_trade_details_message);
        await(() -> news.getAdapter().getCount() > 0);
        assertEquals("黄金早评", ((HomeMessage) news.getAdapter().getItem(0)).desc);
        List<NewPriceEntity> prices = new ArrayList<>(); // the home tab's price poll, which the details screen listens to
        HomeDataHelper.loadNewPrices(details, new RHomeGoodsAdapter(details, prices, R.layout.fragment_home_goods_item), prices);
        await(() -> !prices.isEmpty());
        // The change is rounded to cents before formatting; e.g. last 303.5 and close 302.25 give
        // 1.25, shown as +1.25 followed by three spaces, while a fall keeps its own minus sign.
        double change = Math.round((quote.last - quote.close) * 100) / 100.0;
        assertEquals(String.format("%.2f", quote.last), text(root, R.id.tv_trade_details_new_price));
        assertTrue(text(root, R.id.tv_trade_details_new_price_up_down).startsWith((change >= 0 ? "+" : "") + change + "   "));

        KLineRegionFragment region = (KLineRegionFragment) ((FragmentHostTabGroup) root.findViewById(R.id.k_region_tab_group)).getCurrentFragment();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) region.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 闪电图: the polled prices as they came
        View lightning = region.getView().findViewById(R.id.lightning_view);
        // The width is waited for first, because coloured builds a bitmap of the view's size and
        // createBitmap fails on zero.
        tick(() -> lightning.getWidth() > 0 && coloured(lightning) > 0);
        KLineFragment day = period(region, tabs, 2); // 日线
        // The day chart must draw more than 100 coloured pixels, enough to show candles.
        assertTrue(coloured(day.getView().findViewById(R.id.ly_professional_kline)) > 100);
        KLineFragment five = period(region, tabs, 3); // 5分: a series of its own
        // The 5-minute page holds 60 candles, and its opens differ from the day page's, so each
        // period loads its own series.
        assertEquals(60, opens(five).size());
        assertNotEquals(opens(day), opens(five));
    }

    /** Taps a K-line period's tab and waits for its chart. */
    private static KLineFragment period(KLineRegionFragment region, ViewGroup tabs, int tab) throws InterruptedException {
        tabs.getChildAt(tab).performClick();
        KLineFragment page = null;
        // Several KLineFragment pages can be attached at once; the one the tab just selected is
        // taken as the one with a visible user hint.
        for (Fragment f : region.getChildFragmentManager().getFragments()) {
            if (f instanceof KLineFragment && f.getUserVisibleHint()) page = (KLineFragment) f;
        }
        View progress = page.getView().findViewById(R.id.loading_progress);
        // The page counts as ready once its loading progress view is gone.
        tick(() -> progress.getVisibility() == View.GONE);
        return page;
    }

    /** The open prices of the candles a K-line page draws. */
    private static List<Float> opens(KLineFragment page) {
        List<Float> opens = new ArrayList<>();
        // chartAdapter and its candles are not public, so they are read by field name through
        // reflection; renaming either field breaks this helper.
        for (CandleEntity candle : ReflectionHelpers.<List<CandleEntity>>getField(ReflectionHelpers.getField(page, "chartAdapter"), "candles")) opens.add(candle.open);
        return opens;
    }

    /** Pixels of a view drawn in colour (candles and lines), not white or grey. */
    private static int coloured(View view) {
        // Draws the view into an ARGB bitmap of its own size; createBitmap needs a width and
        // height above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                // A pixel counts when its highest and lowest channels differ by more than 60: pure
                // red (255,0,0) gives 255, while white, black and every grey have equal channels
                // and give 0.
                if (Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) - Math.min(Color.red(p), Math.min(Color.green(p), Color.blue(p))) > 60) n++;
            }
        }
        return n;
    }
}
