/*
 * Checks the finance calendar tab of the home screen: the events for today, for a day chosen on
 * the week bar, and for a day picked in the pop-up month grid. Rows are read by building them
 * fresh from the list adapter and joining time and title. The week bar and grid are reached by id
 * and tapped as a user would, with waits on the adapter counts for each server answer. A second
 * test runs under a US English locale to check that the grid puts each date under its weekday,
 * with Sunday first.
 */
package com.zm.jinshimall.module.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zm.jinshimall.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J18: the finance calendar, by the week bar and by the date picker. */
@Config(qualifiers = "zh-rCN") // the week bar names its days as a Chinese phone does
public class CalendarTest extends HomeTestBase {

    /**
     * `getView` is called with no view to reuse, so each row is built from the adapter's current
     * data, not from a recycled view.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(text(row, R.id.tv_time_cjrl_item) + " " + text(row, R.id.tv_title_cjrl_item));
        }
        return titles;
    }

    @Test
    public void theCalendarShowsTheChosenDaysEvents() throws Exception {
        openHome();
        View tab = tapNewsTab(2, CalendarFragment.class).getView();
        ListView events = (ListView) tab.findViewById(R.id.lv_home_calendar);
        await(() -> events.getAdapter().getCount() == 5); // today's first five
        assertEquals("[08:30 日本2月贸易帐, 10:00 中国一季度GDP年率, 14:00 德国3月PPI月率, 17:00 欧元区3月CPI年率终值, 20:30 美国3月非农就业人数]",
                titles(events).toString());
        // Both taps are made while the test holds the server's lock.
        synchronized (server) { // yesterday picked, then more asked for, before either answer came
            tab.findViewById(R.id.tv_home_week_two).performClick();
            pullUp();
        }
        await(() -> !this.<SmartRefreshLayout>find(R.id.smart_refresh_ly).j()); // both answers in
        // After both answers, the list holds only yesterday's single event, not today's rows or a
        // load-more page.
        assertEquals("[昨天 中国3月CPI年率]", titles(events).toString());
        tab.findViewById(R.id.tv_home_week_three).performClick(); // today again
        await(() -> events.getAdapter().getCount() == 5);
        pullUp();
        // On today, pulling up adds one event to the first five, giving six.
        await(() -> events.getAdapter().getCount() == 6);

        // On the 31st of a 31-day month the day stays the 31st, so the picked day is today and its
        // first event is expected.
        Calendar day = Calendar.getInstance(); // tomorrow, or today on the month's last day
        int today = day.get(Calendar.DAY_OF_MONTH);
        if (today < day.getActualMaximum(Calendar.DAY_OF_MONTH)) day.add(Calendar.DAY_OF_MONTH, 1);
        tab.findViewById(R.id.iv_home_week_calendar).performClick();
        RecyclerView month = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlv_home_popupWindow);
        idle(20);
        // The grid begins with days of the month before, so the scan looks for the first cell
        // reading "1". If that is child 3, the 15th is child 3 + 15 - 1 = 17.
        int first = 0; // the 1st of this month, after the last days of the month before
        while (!text(month.getChildAt(first), R.id.tv_home_popupwindow_date).equals("1")) first++;
        month.getChildAt(first + day.get(Calendar.DAY_OF_MONTH) - 1).performClick();
        // Under the zh-rCN locale, `E` gives the short Chinese weekday, above the month and day.
        String label = new SimpleDateFormat("E\nMM.dd").format(day.getTime());
        assertEquals(label, text(tab, R.id.tv_home_week_three)); // the week bar centres on the picked day
        String expected = day.get(Calendar.DAY_OF_MONTH) == today ? "08:30 日本2月贸易帐" : "20:30 美国3月零售销售月率";
        // `substring(6)` drops the "HH:mm " prefix, so only the title part is compared against the
        // end of the first row.
        await(() -> titles(events).size() > 0 && titles(events).get(0).endsWith(expected.substring(6)));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theDatePickerPutsEachDayUnderItsWeekdayOnAPhoneInAnotherLanguage() throws Exception {
        openHome();
        tapNewsTab(2, CalendarFragment.class).getView().findViewById(R.id.iv_home_week_calendar).performClick();
        RecyclerView month = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlv_home_popupWindow);
        idle(20);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // `DAY_OF_WEEK` counts Sunday as 1, so the 1st sits at column `DAY_OF_WEEK - 1`; a month
        // starting on a Wednesday (4) has its 1st at child 3.
        assertEquals("1", text(month.getChildAt(first.get(Calendar.DAY_OF_WEEK) - 1), R.id.tv_home_popupwindow_date)); // Sunday first
        // The grid is padded to whole weeks, so its item count is a multiple of seven.
        assertEquals(0, month.getAdapter().getItemCount() % 7); // whole weeks
    }
}
