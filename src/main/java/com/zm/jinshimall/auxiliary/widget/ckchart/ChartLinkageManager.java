/*
 * Process-wide singleton that the chart queries on each crosshair move and release. Calls are
 * skipped while getListener returns null, and the rate passed to onCrossMove is a fraction such as
 * 0.015.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

/**
 * 图表十字线联动：图表把十字线所指的价格和涨跌幅告诉监听者，十字线消失时通知其恢复
 */
public class ChartLinkageManager {

    private static final ChartLinkageManager instance = new ChartLinkageManager();

    private LinkageListener listener;

    public static ChartLinkageManager getInstance() {
        return instance;
    }

    //未设置时为 null
    public LinkageListener getListener() {
        return listener;
    }

    public interface LinkageListener {
        void onCrossMove(String priceLabel, double rate);

        void onCrossHide();
    }
}
