/*
 * Checks the home tab's sign-in badge and the dialogs it opens. The badge starts at the right edge
 * and, when a drag is released in the left half, snaps to the left edge. Tapping it opens
 * SignDialog, which shows the streak loaded from the server. Tapping today's icon signs in, closes
 * SignDialog and shows SignOkDialog with the reward. A second opening shows the streak one higher,
 * and the badge's own close button hides the badge.
 */
package com.zm.jinshimall.auxiliary.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.entrance.MainScreenBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J11: the home tab's sign-in badge opens the seven-day sign-in; tapping today's icon signs in and shows the reward. */
public class SignDialogTest extends MainScreenBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the coordinates feed
        // the badge's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void theBadgeOpensTheWeekAndTodaysIconSignsIn() throws Exception {
        logIn("13800000011");
        // Two earlier signed days make today the third, which is why iv_sign_photo_3 is today's
        // icon.
        server.app.signedBefore(user, 2);
        startMain();
        View badge = currentTab().getView().findViewById(R.id.home_bottom_sign_view);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) badge.getLayoutParams();
        // A left margin of screen width minus badge width puts the badge's right side on the
        // screen's right edge.
        assertEquals(badge.getResources().getDisplayMetrics().widthPixels - badge.getWidth(), place.leftMargin); // at the right edge
        touch(badge, MotionEvent.ACTION_DOWN, 300, 200); // dragged into the left half, it snaps to the left edge
        touch(badge, MotionEvent.ACTION_MOVE, 100, 150);
        touch(badge, MotionEvent.ACTION_UP, 100, 150);
        // Released at x = 100, left of mid-screen, the badge's margin snaps to 0 instead of
        // staying where the finger let go.
        assertEquals(0, place.leftMargin);

        badge.findViewById(R.id.home_bottom_sign).performClick();
        SignDialog sign = (SignDialog) ShadowDialog.getLatestDialog();
        // The streak text is filled in when the server answers, after the dialog is already shown,
        // hence the wait.
        await(() -> "已连续签到 2 天".equals(text(sign, R.id.tv_sign_title)));
        sign.findViewById(R.id.iv_sign_photo_3).performClick(); // today is the third day
        await(() -> ShadowDialog.getLatestDialog() instanceof SignOkDialog);
        assertEquals("感谢您，获得80金币", text(ShadowDialog.getLatestDialog(), R.id.tv_sign_in_desc));
        assertFalse(sign.isShowing());
        // The reward was credited on the server side as well as shown: the user now holds 80
        // coins.
        assertEquals(80, user.coins);

        badge.findViewById(R.id.home_bottom_sign).performClick();
        SignDialog again = (SignDialog) ShadowDialog.getLatestDialog();
        await(() -> "已连续签到 3 天".equals(text(again, R.id.tv_sign_title)));
        again.findViewById(R.id.iv_sign_close).performClick();
        badge.findViewById(R.id.home_bottom_sign_close).performClick();
        // Closing removes the badge from layout entirely (GONE), not merely hiding it.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
