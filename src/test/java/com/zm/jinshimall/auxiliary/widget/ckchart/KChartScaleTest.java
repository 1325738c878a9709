/*
 * Checks that KChartView takes its vertical scale from the candles in view, not from all the data.
 * Two hundred candles go through KChartAdapter: the older hundred span 5 to 1000 and the newer
 * hundred span 90 to 110. The view is drawn with native graphics into a 400x300 bitmap, and every
 * pixel whose red and green differ by more than 60 counts as candle colour. The first and last
 * rows holding such pixels must lie near the plot's top and bottom, which only holds when 90 to
 * 110 fills the height.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** K-line chart (job 22): the vertical scale comes from the candles in view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KChartScaleTest {
    @Test
    public void highestHighAndLowestLowInViewSpanThePlot() {
        KChartView view = new KChartView(RuntimeEnvironment.getApplication(), null);
        KChartAdapter adapter = new KChartAdapter();
        view.setParams("6", "1");
        view.setAdapter(adapter);
        List<CandleEntity> candles = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            CandleEntity c = new CandleEntity();
            // the older half (out of view) spans 5 .. 1000; the newer half 90 .. 110
            c.open = i < 100 ? 500 : 100;
            // Newer closes alternate between 101 and 99 around an open of 100, so both rising and
            // falling candles appear.
            c.close = i < 100 ? 510 : 100 + (i % 2 == 0 ? 1 : -1);
            // i % 10 runs 0 to 9, so the newer highs run 101 to 110 and the newer lows 99 down to
            // 90.
            c.high = i < 100 ? 1000 : 101 + i % 10;
            c.low = i < 100 ? 5 : 99 - i % 10;
            c.time = String.format("2024-%02d-%02d 00:00:00", 1 + i / 28, 1 + i % 28);
            candles.add(c);
        }
        adapter.setData(candles);

        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        int top = -1, bottom = -1;
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) {
                // candles are red or green; grid and labels are grey
                int pixel = bitmap.getPixel(x, y);
                // Grey grid lines and labels have red close to green, so only the red or green
                // candle bodies and wicks clear the threshold.
                if (Math.abs(Color.red(pixel) - Color.green(pixel)) > 60) {
                    // top keeps the first row that matched, while bottom moves to every later
                    // matching row, ending at the lowest one.
                    top = top < 0 ? y : top;
                    bottom = y;
                }
            }
        }
        // 110 is drawn near the top of the plot and 90 near its bottom
        assertTrue("top " + top, top >= 0 && top < 30);
        // Scaled to 5 to 1000, the whole 90 to 110 band would shrink to a few pixels near the
        // bottom, so top would fail.
        assertTrue("bottom " + bottom, bottom > 270);
    }
}
