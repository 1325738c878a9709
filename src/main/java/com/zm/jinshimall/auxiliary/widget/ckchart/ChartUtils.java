/*
 * Sorts candles in place by comparing their time strings. The result is chronological only when
 * every string uses the same zero-padded layout, and a null time makes the comparison throw.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChartUtils {

    //按时间升序排列（原地排序），时间为同一格式的字符串，例如 "yyyy-MM-dd HH:mm:ss"
    public static void sortCandles(List<CandleEntity> candles) {
        Collections.sort(candles, new Comparator<CandleEntity>() {
            @Override
            public int compare(CandleEntity a, CandleEntity b) {
                return a.time.compareTo(b.time);
            }
        });
    }
}
