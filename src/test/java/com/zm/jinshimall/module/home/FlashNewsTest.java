/*
 * Opens the 24-hour flash tab on the home screen and checks that its first page shows ten items,
 * newest first, with a time set relative to when the server started. It then pulls up to load
 * older items, which adds one more page.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.jinshimall.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** J17: the 24-hour flash news, newest first, ten at a time. */
public class FlashNewsTest extends HomeTestBase {

    /**
     * The expandable view is a ViewGroup whose first child is the TextView that carries the text.
     */
    private static String content(View row) { // the text of its expandable view
        return ((TextView) ((ViewGroup) row.findViewById(R.id.etv_main_24kx_item_value)).getChildAt(0)).getText().toString();
    }

    @Test
    public void flashNewsListTheNewestAndLoadOlderOnesWhenPulledUp() throws Exception {
        // Taken before the home screen opens, so the flash time can be checked against a moment
        // just after the server started.
        long start = System.currentTimeMillis();
        openHome();
        ListView flashes = (ListView) tapNewsTab(1, HomeFlashFragment.class).getView().findViewById(R.id.new_message_lv);
        await(() -> flashes.getAdapter().getCount() == 10);
        View first = flashes.getAdapter().getView(0, null, flashes);
        assertEquals("美国上周初请失业金人数22.1万，预期22.5万。", content(first));
        String time = text(first, R.id.tv_main_24kx_item_time); // two minutes before the stand-in started, just before this test
        SimpleDateFormat minute = new SimpleDateFormat("HH:mm");
        // Two or three minutes before `start` are both accepted, because a minute boundary can
        // fall between server start and `start`. If the server started at 09:59:58 and `start` is
        // 10:00:01, the item reads 09:57, which is `start` minus three minutes.
        assertTrue(time, time.equals(minute.format(new Date(start - 120000))) || time.equals(minute.format(new Date(start - 180000))));
        pullUp();
        // The older page adds two items, taking the count from 10 to 12, and the last of them is
        // read at index 11.
        await(() -> flashes.getAdapter().getCount() == 12);
        assertEquals("亚市早盘黄金窄幅波动。", content(flashes.getAdapter().getView(11, null, flashes)));
    }
}
