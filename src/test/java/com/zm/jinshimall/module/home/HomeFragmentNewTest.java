/*
 * Puts `HomeFragmentNew` directly on a started main screen, logged in, and checks its market
 * lists, banner and header, the screens its taps open, and its update flow. A running-task entry
 * with the main screen on top, a newer release on the server, and installs not yet allowed make
 * the fragment first send the user to Android's setting for installs from this app. Handing that
 * screen's result back, once installs are allowed, leads to the update dialog. Waits idle the main
 * looper so the RecyclerViews lay out between checks.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.auxiliary.widget.dialog.UpdateDialog;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.trade.TradeDetailsActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J20: the other home tab. Only a switched-off flavour branch of MainActivity adds it, so here it is put on the main screen. */
public class HomeFragmentNewTest extends HomeTestBase {

    @Test
    public void theOtherHomeTabShowsTheMarketAndLeadsOn() throws Exception {
        logIn("13800000001");
        MainActivity main = startMain();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo(); // the main screen on top, as its tab
        task.topActivity = new ComponentName(main, MainActivity.class);
        // The shadowed ActivityManager then reports this single task with the main screen on top.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // While installs are not allowed, the update flow asks for the settings screen, which is
        // awaited below, before any dialog shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false); // installs from the app not allowed yet
        server.app.release(2, 0, "行情刷新更快"); // a newer version is out
        HomeFragmentNew tab = new HomeFragmentNew();
        // `commitNow` attaches the fragment at once, so `getView` on the next line is not null.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View root = tab.getView();
        RecyclerView quotes = (RecyclerView) root.findViewById(R.id.rlv_home_goods_new);
        RecyclerView copperGoods = (RecyclerView) root.findViewById(R.id.rlv_home_goods_detail_tong); // the second quote's goods
        // The RecyclerViews add children only when the main looper runs, so the condition idles
        // before each check.
        await(() -> {
            idle(20);
            return quotes.getChildCount() == server.quotes().size() && copperGoods.getChildCount() == 1;
        });
        // Child 1 of the banner holds one indicator dot per banner, two here.
        assertEquals(2, ((ViewGroup) ((ViewGroup) root.findViewById(R.id.home_banner_new)).getChildAt(1)).getChildCount()); // a dot per banner
        View silver = quotes.getChildAt(1);
        assertEquals("白银", text(silver, R.id.tv_home_goods_name_new));
        assertEquals(text(silver, R.id.tv_home_goods_item_currentValue_new), text(root, R.id.home_new_price_yin)); // the header follows
        // The copper list's one row shows the third stored goods' name and its price with the 元/件
        // unit.
        assertEquals("白银100克 " + AppDataStore.goodsListEntities.get(2).price + "元/件", text(copperGoods.getChildAt(0), R.id.tv_home_goods_detail_name_new) + " "
                + text(copperGoods.getChildAt(0), R.id.tv_home_goods_detail_price_new));

        copperGoods.getChildAt(0).performClick();
        // Tapping that row opens the trade screen with the entity of product 22.
        assertEquals(22, ((NewPriceEntity) started(TradeDetailsActivity.class).getSerializableExtra("newPriceEntity")).productId);
        root.findViewById(R.id.home_new_iv_1).performClick();
        assertEquals(ApiUrls.beginnerHtmlUrl, started(BrowserActivity.class).getStringExtra("url"));

        Intent[] settings = new Intent[1]; // Android asks to allow installs from this app
        // Start requests are drained one at a time until the settings screen appears; any other
        // request taken in between is dropped.
        await(() -> {
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            if (asked != null && "android.settings.MANAGE_UNKNOWN_APP_SOURCES".equals(asked.intent.getAction())) settings[0] = asked.intent;
            return settings[0] != null;
        });
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true); // the user allows it there
        // With installs now allowed, a cancelled result from the settings screen is enough for the
        // update dialog to show.
        shadowOf(main).receiveResult(settings[0], Activity.RESULT_CANCELED, null); // that screen sets no result
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
