/*
 * Drives the app's start from the splash screen against the test server, checking the goods and
 * prices it stores and the screens it opens next. `startSplash` clears the shared store and waits
 * until it is refilled, and `next` turns each recorded start request into a live screen. The
 * first-run test walks the guide pages and then the main tabs, the later-run test goes straight to
 * the main tabs, and the launcher test checks that a second launch opens nothing new. The tests
 * share `AppDataStore`'s static lists and the application's queue of started screens, so each one
 * clears or drains them in order.
 */
package com.zm.jinshimall.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.module.home.HomeFragment;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;
import com.zm.jinshimall.module.home.entity.NewPriceEntity;
import com.zm.jinshimall.module.home.entity.OpenPriceEntity;
import com.zm.jinshimall.module.user.UserFragment;
import com.zm.jinshimall.module.user.utils.UserPreferences;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J2-J5: the start. Splash loads goods and prices, then opens the guide (first run) or the main tabs. */
public class StartTest extends BackendTestBase {

    /** Opens the screen the app asked for last, as Android would. */
    private static Activity next() throws Exception {
        // Takes the start request Robolectric recorded and builds the activity class its component
        // names with `setup()`, which runs create, start and resume. A start must have been
        // recorded, since a null intent cannot give a component.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String money(double value) {
        // Formats with two decimals so a server number compares with the price string the app
        // stored, e.g. 305.5 gives "305.50".
        return String.format("%.2f", value);
    }

    /** Starts the splash screen and waits for its answers: goods, prices and, on first use, the install report. */
    private Activity startSplash() throws Exception {
        // The lists are static and outlive a test, so without clearing them the wait below could
        // be met by an earlier test's data.
        AppDataStore.goodsListEntities.clear();
        AppDataStore.newPriceEntities.clear();
        AppDataStore.openPriceEntities.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The wait ends only once all three lists match the server's counts and the first-use flag
        // is cleared, which happens after the install report is answered.
        await(() -> AppDataStore.goodsListEntities.size() == server.goods().size() && AppDataStore.newPriceEntities.size() == server.quotes().size()
                && AppDataStore.openPriceEntities.size() == server.quotes().size() && !UserPreferences.isFirstUse(splash));
        return splash;
    }

    @Test
    public void firstRunLoadsPricesAndGoesThroughTheGuideToTheMainTabs() throws Exception {
        // With this flag false, the splash screen takes the first-run path through the guide.
        SharedPrefs.saveBoolean(RuntimeEnvironment.getApplication(), "sp_guide_key", false); // the guide was never seen
        Activity splash = startSplash();
        // Compares entry by entry at the same index, so the stored goods must keep the server's
        // order as well as its contents.
        for (int i = 0; i < server.goods().size(); i++) {
            JsonObject sent = server.goods().get(i).getAsJsonObject();
            GoodsListEntity goods = AppDataStore.goodsListEntities.get(i);
            assertEquals(sent.get("type").getAsString() + " " + sent.get("name").getAsString() + " " + sent.get("productId").getAsInt(),
                    goods.type + " " + goods.name + " " + goods.productId);
        }
        for (NewPriceEntity price : AppDataStore.newPriceEntities) {
            assertEquals(money(server.quote(price.productId).last), price.productPrice);
        }
        for (OpenPriceEntity price : AppDataStore.openPriceEntities) {
            assertEquals(money(server.quote(price.productId).close), price.close);
        }
        // Exactly one install report reaches the server on a first run.
        assertEquals(1, server.installs.size());

        // Lets the splash screen's two-second delay pass, after which it finishes and asks for the
        // guide.
        idle(2000);
        assertTrue(splash.isFinishing());
        GuideActivity guide = (GuideActivity) next();
        // Each tap on the current page moves one page on, and `idle(1000)` lets the page change
        // settle, so after three taps the pager is on page 3, the fourth page.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, guide.viewPager.getCurrentItem());
            AppStart.currentPage(guide.viewPager).performClick();
            idle(1000);
        }
        assertEquals(3, guide.viewPager.getCurrentItem());
        // A tap on the last page leaves the guide and asks for the main screen.
        AppStart.currentPage(guide.viewPager).performClick();
        assertTrue(guide.isFinishing());

        MainActivity main = (MainActivity) next();
        LinearLayout tabs = (LinearLayout) main.findViewById(android.R.id.tabs);
        String[] names = {"首页", "直播", "发现", "我的"};
        assertEquals(names.length, tabs.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_item_tv)).getText().toString());
        }
        FragmentHostTabGroup tabGroup = (FragmentHostTabGroup) main.findViewById(R.id.main_tab);
        HomeFragment home = (HomeFragment) tabGroup.getCurrentFragment();
        assertTrue(home.isVisible());
        // Child 3 is the 我的 tab; idling the main looper runs the fragment switch before visibility
        // is checked.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((UserFragment) tabGroup.getCurrentFragment()).isVisible());
        assertFalse(home.isVisible());
        // Reaching the main screen sends a single open report to the server.
        await(() -> server.opens.size() == 1);
    }

    @Test
    public void laterRunGoesStraightToTheMainTabs() throws Exception {
        SharedPrefs.saveBoolean(RuntimeEnvironment.getApplication(), "sp_guide_key", true);
        startSplash();
        idle(2000);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void theLauncherOverTheRunningAppBringsItBackWithoutANewScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(splash.get()).setIsTaskRoot(false); // the app's task is already there
        // Only `create` is run, because the splash screen finishes during creation when it is not
        // the task root, and no later lifecycle step is needed.
        splash.create();
        idle(2000);
        assertTrue(splash.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
