/*
 * Drives the app's link handling on top of MainScreenBase. Taps on home-tab tiles and direct
 * SchemeRouter.openScheme calls start intents, which nextStarted pops one at a time. Each intent
 * is then either opened as a fresh activity or handed to the running main screen through
 * mainController.newIntent. The first test follows one link of each kind: a web page, a screen
 * named by class, and a tab. The second covers links that resolve to nothing, plain web addresses,
 * and a link from outside the app, both while the main screen runs and after it is destroyed.
 */
package com.zm.jinshimall.auxiliary.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.entrance.MainScreenBase;
import com.zm.jinshimall.module.live.FragmentLive;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J9: the home tab's in-app links: a page in the in-app browser, a screen by its class name, a tab of the main screen; links from outside the app. */
public class SchemeLinksTest extends MainScreenBase {

    @Test
    public void homeLinksOpenAPageAScreenAndATab() throws Exception {
        startMain();
        View home = currentTab().getView();
        View tile = home.findViewById(R.id.iv_home_activity1); // the large activity tile: jump?url=…&can_go_back=1
        // The tile's link arrives with its picture data; clicking before the tag is set would have
        // nothing to follow.
        await(() -> tile.getTag(R.id.imageid) != null);
        tile.performClick();
        BrowserActivity browser = open(BrowserActivity.class, nextStarted());
        WebView web = (WebView) browser.findViewById(R.id.browser_web);
        String page = ApiUrls.baseUrl + "h5/discovery/activity1.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Two history entries give the web view something to go back to: the first back press
        // steps back to the page, and only the second, with no history left, finishes the browser.
        shadowOf(web).pushEntryToHistory(page); // the page, then a link followed on it
        shadowOf(web).pushEntryToHistory(ApiUrls.helpCenterUrl);
        back(browser);
        assertEquals(page, web.getUrl());
        assertFalse(browser.isFinishing());
        back(browser);
        assertTrue(browser.isFinishing());

        home.findViewById(R.id.iv_home_activity3).performClick(); // a visitor: native_new?a_name=user.LoginActivity
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        home.findViewById(R.id.tv_live_home_more).performClick(); // 更多直播: native?name=home&index=2
        // The tile only starts an intent. The tab switches to index 2 once that intent reaches the
        // existing main screen through newIntent.
        mainController.newIntent(nextStarted()); // the running main screen (singleTask) gets the link
        assertTrue(currentTab() instanceof FragmentLive);
    }

    @Test
    public void linksItCannotResolveOpenNothingAndPlainAddressesOpenTheBrowser() throws Exception {
        MainActivity main = startMain();
        SchemeRouter.openScheme(main, "jinshimall://com.zm.jinshimall/native?name=nowhere&index=1");
        SchemeRouter.openScheme(main, "jinshimall://com.zm.jinshimall/jump?to=" + ApiUrls.helpCenterUrl);
        // Neither the unknown native name nor a jump that has no url parameter starts any
        // activity, so no intent is waiting.
        assertNull(nextStarted());
        // An address without the app's scheme is still opened, in BrowserActivity, with the
        // address carried in the "url" extra.
        SchemeRouter.openScheme(main, ApiUrls.goldNoteHtmlUrl);
        Intent browse = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(ApiUrls.goldNoteHtmlUrl, browse.getStringExtra("url"));

        // a link from outside the app: the main screen takes the app's links
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jinshimall://com.zm.jinshimall/jump?url=" + ApiUrls.helpCenterUrl));
        // Resolving through the package manager checks that the manifest routes the app's scheme
        // to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        mainController.newIntent(link); // the running main screen (singleTask) gets it
        assertEquals(ApiUrls.helpCenterUrl, nextStarted().getStringExtra("url"));
        // Destroying the main screen represents the app having been left.
        mainController.pause().stop().destroy(); // the app left: the link starts it
        // Building a new MainActivity with the link as its starting intent represents a cold start
        // from the link. The intent it starts is then delivered back to it, which is how the tab
        // at index 4 gets selected.
        mainController = Robolectric.buildActivity(MainActivity.class, link.setData(Uri.parse("jinshimall://com.zm.jinshimall/native?name=home&index=4"))).setup();
        mainController.newIntent(nextStarted());
        assertTrue(currentTab() instanceof UserFragment);
    }
}
