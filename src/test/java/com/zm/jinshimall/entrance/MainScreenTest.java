/*
 * Covers the main screen itself. Tabs sent by the server replace the defaults, and their text
 * colours follow the selection. The "index" extra chooses the starting tab, and back goes through
 * web history, then asks for confirmation, and leaves only on a timely second press. The home
 * popup leads to login and reports a click with type, channel and version. An expired access token
 * is refreshed on resume. A push notification plays a sound, and opening one starts MainActivity,
 * which passes the link on to the browser.
 */
package com.zm.jinshimall.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.auxiliary.scheme.ui.H5TabFragment;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeActivityDialog;
import com.zm.jinshimall.module.trade.TradeFragment;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.UserFragment;
import com.zm.jinshimall.module.user.entity.UserEntity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J3 the tab host, J5 click statistics, J6 the access-token refresh, J8 push notifications. */
public class MainScreenTest extends MainScreenBase {

    @Test
    public void serverTabsReplaceTheDefaultOnesAndTheirStylesFollowTheSelection() throws Exception {
        // The returned JSON is the tab list the server will send; names and order are compared
        // against it.
        JsonArray sent = server.app.showServerTabs();
        splash();
        // The tabs are fetched during the splash; waiting until all are stored lets the main
        // screen build them.
        await(() -> AppDataStore.tabEntities.size() == sent.size());
        MainActivity main = openMain();
        LinearLayout tabs = (LinearLayout) main.findViewById(android.R.id.tabs);
        assertEquals(sent.size(), tabs.getChildCount());
        for (int i = 0; i < sent.size(); i++) {
            assertEquals(sent.get(i).getAsJsonObject().get("tabName").getAsString(),
                    ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_item_tv)).getText().toString());
        }
        // Index 1 is the trade tab in the server's list.
        tapTab(1);
        assertTrue(currentTab() instanceof TradeFragment);
        tapTab(2); // type 4: a page of the backend, named by its jumpUrl
        WebView web = ((H5TabFragment) currentTab()).getWebView();
        assertEquals(ApiUrls.baseUrl + "h5/discovery/activity1.html", shadowOf(web).getLastLoadedUrl());
        // The selected tab's text turns #B4282D, while unselected tabs stay #999999.
        assertEquals(Color.parseColor("#B4282D"), ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_item_tv)).getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_item_tv)).getCurrentTextColor());
        tapTab(3);
        assertTrue(currentTab() instanceof UserFragment);
    }

    @Test
    public void theIntentsIndexPicksTheTabAndBackTwiceLeaves() throws Exception {
        splash();
        idle(2000);
        // The extra is a string and counts from one: "3" selects child 2 of the tab strip.
        mainController = Robolectric.buildActivity(MainActivity.class, nextStarted().putExtra("index", "3")).setup();
        MainActivity main = mainController.get();
        WebView web = ((H5TabFragment) currentTab()).getWebView(); // 发现, the third tab
        LinearLayout tabs = (LinearLayout) main.findViewById(android.R.id.tabs);
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected()); // its icon and text show it
        assertEquals(Color.parseColor("#B4282D"), ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_item_tv)).getCurrentTextColor());
        assertEquals(ApiUrls.discoveryHtmlUrl, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(ApiUrls.discoveryHtmlUrl); // the page, then a link followed on it
        shadowOf(web).pushEntryToHistory(ApiUrls.activityHtmlUrl);
        // The first back press is used by the web history and shows no toast.
        back(main); // the web tab goes back first
        assertEquals(ApiUrls.discoveryHtmlUrl, web.getUrl());
        assertEquals(null, toast());
        back(main);
        // The first press with no history left only shows the confirmation toast.
        assertEquals(main.getString(R.string.back_confirm), toast());
        assertFalse(main.isFinishing());
        // After 2100 ms the earlier press no longer counts, so the next press asks again instead
        // of leaving.
        idle(2100); // too late for the second press: it asks again
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePopupsPictureLeadsToLoginAndIsCounted() throws Exception {
        MainActivity main = startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof HomeActivityDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.home_activity_dialog_photo).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The click report is sent asynchronously after the tap.
        await(() -> server.app.clicks.size() == 1);
        Map<String, String> click = server.app.clicks.get(0);
        // The report carries type 50, channel 0 and version 1.0.
        assertEquals("50", click.get("type"));
        assertEquals("0", click.get("channelId")); // this build names no market channel
        assertEquals("1.0", click.get("versionName"));
    }

    @Test
    public void resumingTheMainScreenRefreshesTheAccessToken() throws Exception {
        logIn("13800000006");
        UserEntity stored = UserPreferences.getUser(RuntimeEnvironment.getApplication());
        // A stored exchange login with a stale token is the state the main screen refreshes when
        // it resumes.
        stored.exchangeLogin = true;
        stored.token = "expired";
        UserPreferences.saveUser(RuntimeEnvironment.getApplication(), stored);
        startMain();
        // The wait ends when the stored token equals the one the server issued to this user.
        await(() -> user.token.equals(UserPreferences.getUser(RuntimeEnvironment.getApplication()).token));
        stored = UserPreferences.getUser(RuntimeEnvironment.getApplication());
        // The refresh keeps both login flags and the mobile number stored.
        assertTrue(stored.login && stored.exchangeLogin);
        assertEquals("13800000006", stored.mobileNum);
    }

    @Test
    public void aPushSoundsAndAnOpenedOneShowsItsLinkInTheRunningApp() throws Exception {
        startMain();
        String extra = "{\"targetUrl\":\"jump?url=" + ApiUrls.activityHtmlUrl + "\"}";
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the notification's sound can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .setPackage("com.zm.jinshimall").putExtra("cn.jpush.android.EXTRA", extra));
        // Idling delivers the broadcast to the app's receiver.
        idle(0);
        assertTrue(sounds.get(0).isPlaying()); // the notification's sound
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage("com.zm.jinshimall").putExtra("cn.jpush.android.EXTRA", extra));
        idle(0);
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The receiver starts the main screen from outside any activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        mainController.newIntent(open); // MainActivity is singleTask: the running one gets it
        // The main screen reads the jump link from targetUrl and starts the browser with its url.
        BrowserActivity browser = open(BrowserActivity.class, nextStarted());
        assertEquals(ApiUrls.activityHtmlUrl, shadowOf((WebView) browser.findViewById(R.id.browser_web)).getLastLoadedUrl());
    }
}
