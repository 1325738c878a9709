/*
 * Opens the message list through SchemeRouter, as an outside link would, and reads rows by adapter
 * position once the RecyclerView has laid them out. A pull up at the end must show the end toast
 * and leave the count unchanged.
 */
package com.zm.jinshimall.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.scheme.SchemeRouter;
import com.zm.jinshimall.auxiliary.scheme.config.SchemeConfig;

import org.junit.Test;

/** J34: a link to the system messages (as a push or H5 page sends) lists them; pulling up reports the end. */
public class SystemMessageTest extends UserTestBase {

    /**
     * findViewByPosition returns null for rows that are not laid out, so callers run idle first.
     */
    private static String message(RecyclerView list, int index) {
        return text(list.getLayoutManager().findViewByPosition(index), R.id.tv_mine_message_value);
    }

    @Test
    public void listsTheMessagesAndReportsTheEnd() throws Exception {
        logIn("13900000034");
        openMyTab();
        // The a_name query names the screen to open, user.ActivityMessage, which next then builds.
        SchemeRouter.openScheme(main, SchemeConfig.scheme + "://" + SchemeConfig.host + "/native_new?a_name=user.ActivityMessage");
        ActivityMessage messages = next(ActivityMessage.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.rlv_mine_message_system);
        await(() -> list.getAdapter().getItemCount() == 3);
        idle(0);
        assertEquals("您的订单已成功提货，请注意查收。", message(list, 0));
        assertEquals("欢迎来到金石商城，新用户注册即送体验券。", message(list, 2));
        String time = text(list.getLayoutManager().findViewByPosition(0), R.id.tv_mine_message_time);
        // Matches a four-digit year, month and day, then three spaces, then hours, minutes and
        // seconds.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d {3}\\d\\d:\\d\\d:\\d\\d"));

        // A dy of -400 drags up by 400 pixels, the pull that asks for the next page.
        swipe(messages.findViewById(R.id.define_bga_refresh), -400);
        idle(1000);
        await(() -> toasted("您已加载至最后"));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
