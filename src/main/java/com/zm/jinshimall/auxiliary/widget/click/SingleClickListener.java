/*
 * Subclasses put their work in onSingleClick. The elapsedRealtime clock keeps counting through
 * sleep and ignores wall-clock changes, so changing the device time neither blocks nor frees
 * clicks.
 */
package com.zm.jinshimall.auxiliary.widget.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeat clicks: a click within MIN_CLICK_INTERVAL ms of the last one
 * that got through is ignored, so a quick double tap opens a screen only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    // Starts one interval in the past, so the very first click always gets through.
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // With clicks at 5000 and 5600 ms, the second is dropped and the window still counts from
        // 5000.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
