/*
 * Base for the home-tab tests: starts the main screen as on a later run and waits until the home
 * fragment's quote list has a row per server quote and its news tab strip is filled. `openHome`
 * must run first, because it sets `home`, which `find` and the other helpers search. The helpers
 * read text by id, tap a news tab and return its fragment, sample the vertical ticker, fake a
 * pull-up gesture, and match recorded start requests to a screen type.
 */
package com.zm.jinshimall.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.ui.VerticalTextview;
import com.zm.jinshimall.entrance.MainScreenBase;

import java.util.Set;
import java.util.TreeSet;

import org.robolectric.Robolectric;

/** The home tab of the main screen, opened as on a later run, once its prices and news tabs are in. */
public abstract class HomeTestBase extends MainScreenBase {
    /**
     * Set by `openHome`; until then `find` and the helpers that use it cannot work.
     */
    protected HomeFragment home;

    protected HomeFragment openHome() throws Exception {
        startMain();
        home = (HomeFragment) currentTab();
        int quotes = server.quotes().size();
        await(() -> {
            idle(20); // lets the lists lay out
            // Both checks must hold: a goods row per server quote and at least one child in the
            // news tab strip.
            return this.<RecyclerView>find(R.id.rlv_home_goods).getChildCount() == quotes
                    && this.<ViewGroup>find(R.id.home_common_tab_layout).getChildCount() > 0;
        });
        return home;
    }

    /**
     * The cast is not checked here; a wrong type fails with ClassCastException where the result is
     * assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        return (T) home.getView().findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the news tab at index (latest news, 24 h flash, calendar); its fragment. */
    protected <T extends Fragment> T tapNewsTab(int index, Class<T> type) {
        ((ViewGroup) this.<ViewGroup>find(R.id.home_common_tab_layout).getChildAt(0)).getChildAt(index).performClick();
        // After the tap the looper is idled so the fragment is added, then the main screen's
        // fragments are searched for the first of the wanted type.
        idle(20);
        for (Fragment f : mainController.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The lines the 喜报 ticker shows in turns (every 3 s), their first lines, sorted. */
    protected Set<String> ticker(int turns) {
        // A TreeSet sorts the lines and keeps each once, even when it shows in several turns or in
        // both children.
        Set<String> lines = new TreeSet<>();
        VerticalTextview newspaper = find(R.id.vtv_home);
        for (int i = 0; i < turns; i++) {
            idle(3000);
            for (int c = 0; c < newspaper.getChildCount(); c++) {
                String line = ((TextView) newspaper.getChildAt(c)).getText().toString(); // either of its two lines
                // Empty children are skipped and only the part before the first newline is kept.
                if (!line.isEmpty()) lines.add(line.split("\n")[0]);
            }
        }
        return lines;
    }

    /** Scrolls the home tab to its end and pulls it up, as a user loading more news does. */
    protected void pullUp() {
        ScrollView scroll = find(R.id.home_scrollview);
        // Scrolling to the content's full height puts the view at its end, so the refresh layout
        // takes the upward drag as a load-more pull.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        View refresh = find(R.id.smart_refresh_ly);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down at y 400, moves to 300 and then 0, and lifts at 0, an upward drag
        // of 400 pixels at x 100.
        int[] ys = {400, 300, 0, 0};
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0));
        }
        idle(1600); // the tab asks for more after 1.5 s
    }

    /** The last request to open a screen of this type, as the app made it. */
    protected static Intent started(Class<? extends Activity> type) {
        // Requests for other screen types are passed over until a match is found; null comes back
        // once `nextStarted` returns null.
        Intent intent = nextStarted();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) intent = nextStarted();
        return intent;
    }

    /** Opens the screen of this type the app asked for last, as Android would. */
    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }
}
