/*
 * Base for tests that need the main screen, started as on a later run. splash runs SplashActivity
 * with the guide marked as seen, then waits until the static goods, price and open-price lists
 * match the server. openMain lets the splash delay pass and builds the MainActivity it started,
 * keeping the controller for later newIntent or lifecycle calls. The helpers read or tap tabs, pop
 * the next started intent, open an activity from an intent, press back and read the last toast.
 */
package com.zm.jinshimall.entrance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;


import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as on a later run: the splash screen loads goods and prices, then opens the main screen. */
public abstract class MainScreenBase extends BackendTestBase {
    /**
     * Set by openMain and used by currentTab and tapTab; subclasses may replace it with their own
     * controller, as a cold start does.
     */
    protected ActivityController<MainActivity> mainController;

    @After
    public void forgetTabs() { // the app keeps the server's tabs in a static list
        // Clearing the list keeps one test's server tabs from replacing the defaults in the next
        // test.
        AppDataStore.tabEntities.clear();
    }

    /** Runs the splash screen until goods and prices are in. */
    protected void splash() throws Exception {
        // Marking the guide as seen makes the splash go on to the main screen instead of the guide
        // pages.
        SharedPrefs.saveBoolean(RuntimeEnvironment.getApplication(), "sp_guide_key", true);
        // The lists are static and the wait below compares their sizes, so leftovers from an
        // earlier test would satisfy the counts too early.
        AppDataStore.goodsListEntities.clear();
        AppDataStore.newPriceEntities.clear();
        AppDataStore.openPriceEntities.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Expected sizes come from what the server holds: one quote per price and per open price.
        int n = server.goods().size(), q = server.quotes().size();
        await(() -> AppDataStore.goodsListEntities.size() == n && AppDataStore.newPriceEntities.size() == q && AppDataStore.openPriceEntities.size() == q);
    }

    /** Lets the splash screen's time run out and opens the main screen it starts. */
    protected MainActivity openMain() {
        // Idling 2000 ms runs out the splash's delay so it starts the main screen.
        idle(2000);
        mainController = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        // Runs tasks the main screen posted during setup, so its tabs and views are ready.
        idle(100);
        return mainController.get();
    }

    protected MainActivity startMain() throws Exception {
        splash();
        return openMain();
    }

    protected Fragment currentTab() {
        return ((FragmentHostTabGroup) mainController.get().findViewById(R.id.main_tab)).getCurrentFragment();
    }

    protected void tapTab(int index) {
        ((LinearLayout) mainController.get().findViewById(android.R.id.tabs)).getChildAt(index).performClick();
        idle(100);
    }

    protected static Intent nextStarted() {
        // Each call pops one intent; it returns null when nothing more was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Presses and releases the back key. */
    protected static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The text of the last toast (the app's toasts show it in their own layout). */
    protected static String toast() {
        // Idling first shows a toast posted by the last action.
        idle(0);
        // The app's toasts use their own layout, so the text is read from the android.R.id.message
        // view in it rather than from the toast.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
