/*
 * Checks the coach marks shown after a first registration, and the separate one on the positions
 * screen. overlays finds coach marks as RelativeLayout children of the window's decor view, and
 * tap presses the labelled TextView on the topmost of them. The test registers through
 * LoginActivity using the SMS code the server recorded, taps through the three home coach marks
 * and closes the coupon dialog that follows. It then adds a position and opens the positions
 * screen for its single coach mark. After each sequence it checks that no overlay remains and that
 * the preference flag is cleared, so the marks will not repeat.
 */
package com.zm.jinshimall.auxiliary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.dialog.HomeNovice58TicketDialog;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.entrance.MainScreenBase;
import com.zm.jinshimall.module.trade.PresentOrder;
import com.zm.jinshimall.module.user.LoginActivity;
import com.zm.jinshimall.module.user.utils.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J12: after the first registration the home tab walks through its coach marks, and the positions screen shows its own. */
public class GuideOverlayTest extends MainScreenBase {
    /**
     * The number is registered once and used both in the login form and for server lookups of its
     * SMS code and user.
     */
    private static final String MOBILE = "13800000012";

    /** The coach marks over the screen: the RelativeLayouts GuideOverlay puts on the window's decor view. */
    private static List<ViewGroup> overlays(Activity activity) {
        // Idling 500 ms lets overlays added or removed by posted tasks settle before the scan.
        idle(500);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<ViewGroup> found = new ArrayList<>();
        // Only direct children of the decor view are checked, so a coach mark nested deeper would
        // not be counted.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof RelativeLayout) found.add((ViewGroup) decor.getChildAt(i));
        }
        return found;
    }

    /** Taps the button of the coach mark on top. */
    private static void tap(Activity activity, String button) {
        List<ViewGroup> shown = overlays(activity);
        // The last RelativeLayout found is the one added most recently, which is drawn on top.
        ViewGroup overlay = shown.get(shown.size() - 1);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            if (child instanceof TextView && button.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        // Failing with the missing label pinpoints the step of the walk that did not appear.
        throw new AssertionError("no coach mark with " + button);
    }

    @Test
    public void registeringWalksThroughTheCoachMarks() throws Exception {
        MainActivity main = startMain();
        View home = currentTab().getView();
        home.findViewById(R.id.home_bottom_sign).performClick(); // a visitor is sent to register first
        LoginActivity login = open(LoginActivity.class, nextStarted());
        login.findViewById(R.id.tv_login_tab_register).performClick();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(MOBILE);
        login.findViewById(R.id.tv_login_send).performClick();
        // The SMS code is generated asynchronously after the send tap, so the code field is filled
        // only once the server holds it.
        await(() -> server.smsCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_login_code)).setText(server.smsCode(MOBILE));
        login.findViewById(R.id.tv_login_ok).performClick();
        // The login screen finishing marks the registration as done; the coach marks on the main
        // screen follow it.
        await(login::isFinishing);

        tap(main, "下一步"); // the goods
        tap(main, "下一步"); // the minute line
        tap(main, "立即用券体验"); // the order buttons
        idle(100);
        HomeNovice58TicketDialog ticket = (HomeNovice58TicketDialog) ShadowDialog.getLatestDialog();
        // While the coupon dialog is up exactly one overlay remains, the one lighting the order
        // buttons.
        assertEquals(1, overlays(main).size()); // the order buttons stay lit under the coupon dialog
        ticket.findViewById(R.id.iv_dialog_58ticket_close).performClick();
        idle(100);
        assertFalse(ticket.isShowing());
        assertEquals(0, overlays(main).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_bottom_sign_view).getVisibility());
        // isGuide is false after the walk, so the home coach marks are not shown again.
        assertFalse(UserPreferences.isGuide(main));

        // Gives the registered user one position, so the positions list has a row for its coach
        // mark to point at.
        server.addPosition(server.user(MOBILE), 11, 2, 1, 302.25, 1);
        home.findViewById(R.id.fl_home_holdGranary).performClick();
        PresentOrder positions = open(PresentOrder.class, nextStarted());
        // The positions screen's coach mark anchors on the first row, so the tap waits until the
        // list has loaded that row.
        await(() -> ((ListView) positions.findViewById(R.id.lv_trade_order)).getCount() == 1);
        tap(positions, "我知道了"); // on the first position
        assertEquals(0, overlays(positions).size());
        assertFalse(UserPreferences.isGuideDetail(positions));
    }
}
