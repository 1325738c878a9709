/*
 * Starts the main screen, waits for the home popup dialog, taps its image and checks that the
 * popup closes and one click of type "51" reaches the server. The screen is then destroyed and
 * started again, and the latest dialog is still the first one, so no second popup was shown.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeActivityDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J4: the home popup banner of the main screen. */
public class HomePopupTest extends HomeTestBase {

    @Test
    public void thePopupIsClosedCountedAndNotShownAgain() throws Exception {
        startMain();
        await(() -> ShadowDialog.getLatestDialog() instanceof HomeActivityDialog);
        HomeActivityDialog popup = (HomeActivityDialog) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.iv_home_activity).performClick();
        assertFalse(popup.isShowing());
        // The click report goes to the server asynchronously, hence the wait for exactly one.
        await(() -> server.app.clicks.size() == 1);
        assertEquals("51", server.app.clicks.get(0).get("type"));

        mainController.pause().stop().destroy(); // the next start of the main screen asks no more
        startMain();
        idle(1000);
        // Comparing with the earlier dialog shows that no new dialog was created in the second
        // start's first second.
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }
}
