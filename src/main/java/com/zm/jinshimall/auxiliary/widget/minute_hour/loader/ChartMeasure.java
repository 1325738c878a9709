/*
 * Static helpers for chart drawing: text measurement with a fresh anti-aliased paint per call,
 * two-decimal rate and percent strings, a price-axis range centred on the previous close, and
 * trimming of time strings to hour and minute.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour.loader;

import android.graphics.Paint;

import java.util.Locale;

/**
 * 图表的文字测量、格式化和价格区间
 */
public class ChartMeasure {

    /**
     * A new paint per call means results never depend on another caller's paint state.
     */
    private static Paint newPaint(float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        return paint;
    }

    public static int getTextWidth(float textSize, String text) {
        // Rounded up so a box sized from it never clips the text; for example, 20.1 becomes 21.
        return (int) Math.ceil(textWidth(textSize, text));
    }

    public static float textWidth(float textSize, String text) {
        return text == null ? 0 : newPaint(textSize).measureText(text);
    }

    public static float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    //文字高度 descent - ascent
    public static int getTextHeight(float textSize) {
        Paint paint = newPaint(textSize);
        return (int) Math.ceil(paint.descent() - paint.ascent());
    }

    //|ascent| - descent，加在中线 y 上的一半可使文字垂直居中
    public static float getTextBaseline(float textSize) {
        Paint paint = newPaint(textSize);
        return Math.abs(paint.ascent()) - paint.descent();
    }

    //涨跌幅 0.0123 -> "1.23%"，-0.0123 -> "-1.23%"
    public static String formatRate(double fraction) {
        return String.format(Locale.US, "%.2f%%", fraction * 100);
    }

    //百分比，不带符号，调用方自己加 "-"
    public static String formatPercent(double fraction) {
        return String.format(Locale.US, "%.2f%%", Math.abs(fraction) * 100);
    }

    /**
     * 价格轴 {上沿, 下沿}：以昨收为中线对称，半幅取最高价和最低价离昨收较远的一边。
     * 所有价格都等于昨收时半幅取昨收的 1%（昨收为 0 时取 1），避免除以 0。
     */
    public static double[] computeRange(double maxPrice, double minPrice, double preClose) {
        // PreClose 100, max 103 and min 98 give half 3 and {103, 97}. Prices all at 100 give half
        // 1 and {101, 99}.
        double half = Math.max(Math.abs(maxPrice - preClose), Math.abs(preClose - minPrice));
        if (half == 0) {
            half = preClose != 0 ? Math.abs(preClose) * 0.01 : 1;
        }
        return new double[]{preClose + half, preClose - half};
    }

    //快讯时间 "yyyy-MM-dd HH:mm:ss" -> "HH:mm"，其他格式原样返回
    public static String formatTime(String newsTime) {
        // The space at 10 and the colon at 13 are checked first, so null and other layouts come
        // back unchanged.
        if (newsTime != null && newsTime.length() >= 16 && newsTime.charAt(10) == ' ' && newsTime.charAt(13) == ':') {
            return newsTime.substring(11, 16);
        }
        return newsTime;
    }
}
