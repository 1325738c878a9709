/*
 * Static helpers shared by the pay tests. They start the screen the app asked for last, reach an
 * entry of the 我的 tab from MainActivity, load the bank codes, click and then drain the main
 * looper, and read texts, list rows and toasts. nextScreen pops the last started intent, checks
 * that it names the expected class, and builds that activity through setup; next and openFromMyTab
 * build on it. BASE holds the jinshi.baseUrl system property.
 */
package com.zm.jinshimall.module.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.entrance.ApplicationEntrance;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.pay.payment.WithdrawApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opens the pay screens as the app does and reads what they show. */
abstract class PayTestBase extends BackendTestBase {
    static final String BASE = System.getProperty("jinshi.baseUrl");

    /** Opens the screen the app asked for last, as Android would. */
    static <T extends Activity> T next(Class<T> type) {
        return nextScreen(type).get();
    }

    static <T extends Activity> ActivityController<T> nextScreen(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps an entry of the main screen's 我的 tab and opens the screen it starts. */
    static <T extends Activity> ActivityController<T> openFromMyTab(int entryId, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 3 of the tab strip is the 我的 tab; the entry's click must then start the expected
        // screen.
        click(((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(3));
        click(main.findViewById(entryId));
        return nextScreen(type);
    }

    /** The bank list MainActivity loads when it resumes. */
    static void loadBankCodes() throws InterruptedException {
        // The map is cleared first, so the wait below ends only once this load has filled it.
        WithdrawApi.bankCodeMap.clear();
        WithdrawApi.loadBankCodes(ApplicationEntrance.getInstance());
        await(() -> !WithdrawApi.bankCodeMap.isEmpty());
    }

    static void click(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The row at a position of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        // The list is measured at a fixed width of 1080 and a height of at most 1920, then laid
        // out, so the RecyclerView creates its rows; position counts laid-out children only.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(position);
    }

    /** Taps a bank in the bank-picking dialog (BankCradDialog). */
    static void pickBank(Dialog dialog, int listId, String name) {
        ListView banks = (ListView) dialog.findViewById(listId);
        for (int i = 0; i < banks.getAdapter().getCount(); i++) {
            // Each adapter item is compared to the name with equals, and every item that matches
            // is clicked.
            if (name.equals(banks.getAdapter().getItem(i))) banks.performItemClick(banks.getAdapter().getView(i, null, banks), i, i);
        }
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast with a view is read from its android.R.id.message; one without a view is read
        // through the shadow's text; null means no toast has been shown.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView(), android.R.id.message);
    }
}
