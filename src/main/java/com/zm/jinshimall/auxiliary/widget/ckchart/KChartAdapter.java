/*
 * Keeps its own list, refilled by setData, and runs the single observer after each refill.
 * KChartView sets that observer and reads candles only through getCount and getItem.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

import java.util.ArrayList;
import java.util.List;

/**
 * K线数据，数据变化时通知 KChartView 重绘
 */
public class KChartAdapter {

    private final List<CandleEntity> candles = new ArrayList<>();
    private Runnable observer;

    //null 表示没有数据
    public void setData(List<CandleEntity> data) {
        // Later adds or removals on the caller's list do not reach the chart.
        candles.clear();
        if (data != null) {
            candles.addAll(data);
        }
        if (observer != null) {
            observer.run();
        }
    }

    int getCount() {
        return candles.size();
    }

    CandleEntity getItem(int position) {
        return candles.get(position);
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }
}
