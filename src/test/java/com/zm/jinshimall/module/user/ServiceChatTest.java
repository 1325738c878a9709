/*
 * Checks that the unread-count broadcast shows the dot on the customer-service row only after that
 * row has opened the chat and before the main screen is destroyed, and that a second tap hides it.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.zm.jinshimall.R;

import org.junit.Test;

/** J32: the customer-service row opens the chat; the chat's unread broadcast shows a dot until the row is tapped again. */
public class ServiceChatTest extends UserTestBase {

    @Test
    public void unreadChatMessagesShowTheDotUntilTheChatIsOpened() throws Exception {
        logIn("13900000032");
        View my = openMyTab().getView();
        await(() -> text(my, R.id.tv_my_user_balance).equals("0.0元") && text(my, R.id.tv_my_user_coupon).equals("2张"));
        View dot = my.findViewById(R.id.user_service_message);
        // One intent is sent three times, and each idle(0) lets the receiver run before the dot is
        // read.
        Intent unread = new Intent("sobot_unreadCountBrocast").putExtra("noReadCount", 1).putExtra("content", "您好");
        main.sendBroadcast(unread);
        idle(0);
        assertEquals(View.GONE, dot.getVisibility()); // no chat opened yet

        my.findViewById(R.id.ll_my_online_customer).performClick();
        main.sendBroadcast(unread);
        idle(0);
        assertEquals(View.VISIBLE, dot.getVisibility());
        my.findViewById(R.id.ll_my_online_customer).performClick();
        assertEquals(View.GONE, dot.getVisibility());

        mainScreen.pause().stop().destroy(); // both the home and the 我的 tab stop the chat
        main.sendBroadcast(unread);
        idle(0);
        assertEquals(View.GONE, dot.getVisibility());
    }
}
