/*
 * Seeds the server with a balance, three positions and one used coupon. It then checks the 我的
 * tab's figures and that each row starts the expected activity. Started intents are taken from the
 * application's queue one per call, so every click must be followed by exactly one started() read.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.ApiUrls;
import com.zm.jinshimall.auxiliary.scheme.ui.BrowserActivity;
import com.zm.jinshimall.module.home.CommentReplyMyActivity;
import com.zm.jinshimall.module.pay.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J31: the 我的 tab shows the user's balance, valid coupons and pending orders, and its rows open their screens. */
public class UserFragmentTest extends UserTestBase {

    /**
     * Each call removes the intent it returns, and gives null when nothing was started.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void showsTheAccountAndOpensEachEntry() throws Exception {
        logIn("13900000031").balance = 88.8;
        server.addPosition(user, 11, 2, 1, 300, 1);
        server.addPosition(user, 21, 1, 2, 370, 1);
        server.addPosition(user, 31, 1, 1, 52, 3); // picked up: not pending
        server.useCoupon(user, 1);              // one of the two registration coupons used
        View my = openMyTab().getView();
        await(() -> text(my, R.id.tv_my_user_balance).equals("88.8元") && text(my, R.id.tv_my_user_coupon).equals("1张")
                && text(my, R.id.tv_order_number).equals("2"));
        assertEquals(View.VISIBLE, my.findViewById(R.id.tv_order_number).getVisibility());

        // The sleep lets the fund-password answer come back; without it the tap could run before
        // the screen knows that no password is set.
        Thread.sleep(200);
        idle(0); // the fund-password answer: none set, so withdrawing asks to set one first
        my.findViewById(R.id.tv_my_user_withdrawal).performClick();
        assertEquals(SettingPawActivity.class.getName(), started().getComponent().getClassName());

        // Each pair is a clickable view id and the activity its click must start, checked in
        // order.
        Object[][] entries = {{R.id.ll_my_userMoney, ActivityTradeTurnover.class}, {R.id.ll_my_userTicket, ExperienceVoucherActivity.class},
                {R.id.tv_my_user_recharge, RechargeActivity.class}, {R.id.ll_my_integral_mall, ActivityIntegralMall.class},
                {R.id.ll_my_message, CommentReplyMyActivity.class}, {R.id.ll_my_setting, SettingActivity.class},
                {R.id.ll_my_friends, BrowserActivity.class}};
        // Declared outside the loop so the last intent, the friends row's BrowserActivity, can be
        // checked for the invite page url.
        Intent intent = null;
        for (Object[] entry : entries) {
            my.findViewById((Integer) entry[0]).performClick();
            intent = started();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
        }
        assertEquals(ApiUrls.inviteHtmlUrl, intent.getStringExtra("url"));
    }
}
