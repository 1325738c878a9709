package com.zm.jinshimall.module.home.tmp;

import android.widget.TextSwitcher;
import android.widget.TextView;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchProbeTest {
    @Test
    public void probe() {
        final TextSwitcher s = new TextSwitcher(RuntimeEnvironment.getApplication());
        s.setFactory(() -> new TextView(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 4; i++) {
            s.setText("t" + i);
            System.out.println("PROBE " + s.getDisplayedChild() + " [" + ((TextView) s.getChildAt(0)).getText() + "] [" + ((TextView) s.getChildAt(1)).getText() + "]");
        }
    }
}
