/*
 * Shared steps for the user-screen tests. openMyTab builds MainActivity with the goods list
 * preloaded, switches to the 我的 tab, and keeps the controller and the activity in fields for later
 * lifecycle calls and for use as a Context. next turns an intent the app started into a running
 * activity. swipe feeds a synthetic drag to a view, and text and toasted read what the screens
 * show.
 */
package com.zm.jinshimall.module.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zm.jinshimall.BackendTestBase;
import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.config.AppDataStore;
import com.zm.jinshimall.auxiliary.widget.tab.FragmentHostTabGroup;
import com.zm.jinshimall.entrance.MainActivity;
import com.zm.jinshimall.module.home.entity.GoodsListEntity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user screens start from the main screen's 我的 tab. */
abstract class UserTestBase extends BackendTestBase {
    /**
     * Set by openMyTab and null before it, so tests that use main or mainScreen must call
     * openMyTab first.
     */
    protected ActivityController<MainActivity> mainScreen;
    protected MainActivity main;

    /** Opens the main screen with the goods the splash screen loads, then taps its 我的 tab. */
    protected UserFragment openMyTab() {
        // Cleared first so that goods from an earlier test do not stay in this static list.
        AppDataStore.goodsListEntities.clear();
        for (JsonElement goods : server.goods()) {
            AppDataStore.goodsListEntities.add(new Gson().fromJson(goods, GoodsListEntity.class));
        }
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        ((LinearLayout) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
        // Child 3 of the tab strip, clicked above, is the 我的 tab; idle(0) lets the switch finish
        // before the current fragment is read.
        idle(0);
        return (UserFragment) ((FragmentHostTabGroup) main.findViewById(R.id.main_tab)).getCurrentFragment();
    }

    /** Opens the screen the app asked for last, as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        // Intents started for other activities are taken off the queue and dropped. If none
        // matches, intent ends as null and the activity is built without one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Drags a finger over the view by dy pixels (negative: up) and lets go. */
    protected static void swipe(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre. Ten moves, 10 ms apart, each add dy/10, so a dy of
        // -400 steps up 40 pixels at a time and lets go 400 pixels above the centre at 110 ms.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a toast with this text has been shown. */
    protected static boolean toasted(String text) {
        // Looks for a toast with a custom view whose android.R.id.message text equals this text.
        return ShadowToast.showedCustomToast(text, android.R.id.message);
    }
}
