/*
 * Checks how MinuteHourView maps prices to heights. The previous close sits on the midline, and
 * the larger of the upward and downward moves sets both halves of the axis. A flat day still gets
 * a range, and a leading zero price is left out of it. drawChart builds records and their times,
 * passes them to setData, then measures, lays out and draws the view so getYForPrice reads a sized
 * chart. The last test checks that MinuteDataLoader stores a running average on each record.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.MinuteDataLoader;
import com.zm.jinshimall.auxiliary.widget.minute_hour.model.MinuteRecord;
import com.zm.jinshimall.auxiliary.widget.minute_hour.views.MinuteHourView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Minute chart (job 22): the price axis is symmetric about the previous close. */
@RunWith(RobolectricTestRunner.class)
public class MinuteRangeTest {

    private MinuteHourView drawChart(double preClose, double... prices) {
        ArrayList<MinuteRecord> records = new ArrayList<>();
        ArrayList<String> times = new ArrayList<>();
        for (double price : prices) {
            MinuteRecord record = new MinuteRecord();
            record.price = price;
            // Times are "09:30", "09:31" and so on from the list size, distinct for up to ten
            // prices.
            record.time = "09:3" + records.size();
            records.add(record);
            times.add(record.time);
        }
        MinuteHourView view = new MinuteHourView(RuntimeEnvironment.getApplication(), null);
        view.setData(records, "1", times, preClose);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        // Measuring, laying out and drawing gives the view its 400x300 size before any position is
        // read.
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void widerMoveSetsBothSidesAndPreviousCloseIsTheMidline() {
        // up 0.6, down 0.2 from 10: the axis runs 10.6 .. 9.4
        MinuteHourView view = drawChart(10, 10.05, 10.6, 9.8);
        // The tests take the plot's bottom as the height above the time row less 5 pixels.
        float bottom = view.getExcludeTimeHeight() - 5;
        assertEquals(0, view.getYForPrice(10.6), 0.5);
        assertEquals(bottom / 2, view.getYForPrice(10), 0.5);
        assertEquals(bottom, view.getYForPrice(9.4), 0.5);
        // Worked example: 9.7 is 0.9 below the top of 10.6 on a 1.2 span, which is three quarters
        // of the way down.
        assertEquals(bottom * 3 / 4, view.getYForPrice(9.7), 0.5);
    }

    @Test
    public void flatPricesStillGiveARange() {
        MinuteHourView view = drawChart(10, 10, 10, 10);
        // With every price equal to the previous close, that close still lands on the middle line.
        assertEquals((view.getExcludeTimeHeight() - 5) / 2, view.getYForPrice(10), 0.5);
    }

    @Test
    public void aZeroPriceBeforeTheFirstTradeIsLeftOutOfTheRange() {
        // Counting the zero would stretch the axis 10 below the close and crush the real prices
        // together.
        MinuteHourView view = drawChart(10, 0, 10.6, 9.8); // without the zero the axis runs 10.6 .. 9.4
        assertEquals(0, view.getYForPrice(10.6), 0.5);
        assertEquals(view.getExcludeTimeHeight() - 5, view.getYForPrice(9.4), 0.5);
    }

    @Test
    public void theAverageLineIsTheMeanOfThePricesSoFar() throws Exception {
        MinuteDataLoader loader = new MinuteDataLoader();
        // The average of 0.5 and 0.8 is 0.65; the first record's average is its own price.
        loader.parseResponse(new JSONObject("{errorCode:'200',data:[{time:'09:30',last:'0.5'},{time:'09:31',last:'0.8'}]}"), "12", 0.5);
        assertEquals(0.5, loader.getRecords().get(0).average, 1e-9);
        assertEquals(0.65, loader.getRecords().get(1).average, 1e-9);
    }
}
