/*
 * One candle's prices and time string, read directly by KChartView when drawing.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

/**
 * 一根K线：开、收、高、低和时间
 */
public class CandleEntity {
    public float open;
    public float close;
    public float high;
    public float low;
    public String time;
}
