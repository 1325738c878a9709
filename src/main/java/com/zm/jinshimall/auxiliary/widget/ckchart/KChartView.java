/*
 * Draws candles from a KChartAdapter whose observer, installed by setAdapter, resets scroll and
 * crosshair on each setData. Candle i is centred one step left of candle i+1, shifted by
 * scrollOffset. firstVisible and lastVisible turn that offset into the index range onDraw scales
 * to. Drags go through scrollChart, and long presses and later moves go through moveCross. Each
 * crosshair move or hide is reported to the ChartLinkageManager listener.
 */
package com.zm.jinshimall.auxiliary.widget.ckchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * K线图（蜡烛图）：最新一根靠右，左右拖动查看历史，长按显示十字线。
 * 纵轴刻度取当前可见K线的最高价和最低价。
 */
public class KChartView extends View {

    private static final int RED = Color.parseColor("#E6423F");
    private static final int GREEN = Color.parseColor("#19AC18");
    private static final int GREY = Color.parseColor("#7F7F7F");

    private KChartAdapter adapter;
    private String chartType;
    private String productId;

    /**
     * Pixel sizes fixed from dp at construction; step is one candle plus a 2 dp gap. For example,
     * density 2 gives candleWidth 12 and step 16.
     */
    private final float density;
    private final float candleWidth, step;
    private final float topPad, bottomPad, textSize;
    //向右拖动的距离：0 表示最新一根贴着右边，越大越往历史，负数为越过最新一根后右侧留出的空白
    private float scrollOffset;
    private float overScrollRange;

    //十字线
    private boolean crossShowing;
    /**
     * Index of the candle under the crosshair, kept inside the visible range by moveCross.
     */
    private int crossIndex;

    /**
     * Shared by every drawing step, and each step resets it first so the grid's dash effect or
     * text settings do not leak into the next one.
     */
    private final Paint paint = new Paint();
    private final GestureDetector gestureDetector;

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        candleWidth = 6 * density;
        step = candleWidth + 2 * density;
        textSize = 9 * density;
        topPad = 16 * density;
        bottomPad = 16 * density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Mostly vertical drags return false so the parent can scroll. Drags are also
                // ignored while the crosshair shows, which keeps the chart still under it.
                if (crossShowing || Math.abs(distanceX) < Math.abs(distanceY)) {
                    return false;
                }
                // Stops the parent from taking the rest of the drag. distanceX is old x minus new
                // x, so dragging right makes it negative and raises the offset toward older
                // candles.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollChart(scrollOffset - distanceX);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Guards moveCross, whose clamp never goes below firstVisible (at least 0) and
                // would then read item 0 of an empty list.
                if (count() == 0) {
                    return;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                crossShowing = true;
                moveCross(e.getX());
            }
        });
    }

    public void setParams(String chartType, String productId) {
        this.chartType = chartType;
        this.productId = productId;
    }

    public void setAdapter(KChartAdapter adapter) {
        this.adapter = adapter;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                //新数据：回到最新一根
                scrollOffset = 0;
                // Dropped without calling onCrossHide, since an index from the old data could
                // point at another candle or past the end.
                crossShowing = false;
                invalidate();
            }
        });
        invalidate();
    }

    //可越过最新一根继续向左拖动的距离(px)
    public void setOverScrollRange(float range) {
        this.overScrollRange = range;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void scrollChart(float offset) {
        // max lets the oldest candle's slot reach the left edge. With 100 candles, step 16 and
        // width 320, max is 1280, so the offset stays within [-overScrollRange, 1280]. At the
        // default range of 0, drags stop at the newest candle.
        float max = Math.max(0, count() * step - getWidth());
        scrollOffset = Math.max(-overScrollRange, Math.min(max, offset));
        invalidate();
    }

    //第 i 根K线中心的 x
    private float xOf(int i) {
        // At offset 0 the newest candle sits half a step from the right edge. With width 320, step
        // 16 and 100 candles, xOf(99) = 312 and xOf(80) = 8.
        return getWidth() + scrollOffset - (count() - 1 - i) * step - step / 2;
    }

    private int firstVisible() {
        // First index whose body's right edge is at or past 0. With candleWidth 12 and the numbers
        // above, 99 - (320 - 8 + 6) / 16 = 79.125, which rounds up to 80.
        return Math.max(0, (int) Math.ceil(count() - 1 - (getWidth() + scrollOffset - step / 2 + candleWidth / 2) / step));
    }

    private int lastVisible() {
        // Last index whose body's left edge is at or before the width. Offset 0 gives 99.875,
        // floored to 99, and min caps it at count - 1 when over-scrolled.
        return Math.min(count() - 1, (int) Math.floor(count() - 1 - (scrollOffset - step / 2 - candleWidth / 2) / step));
    }

    private void moveCross(float x) {
        // Inverse of xOf, rounded to the nearest centre, so x = 8 gives 80. The clamp keeps the
        // crosshair on a drawn candle when the finger leaves the chart.
        int index = Math.round(count() - 1 - (getWidth() + scrollOffset - step / 2 - x) / step);
        crossIndex = Math.max(firstVisible(), Math.min(lastVisible(), index));
        CandleEntity candle = adapter.getItem(crossIndex);
        // The change is measured from the previous close, or from this candle's open for the first
        // candle. Prev 100 and close 101.5 send 0.015, and prev 0 sends 0.
        float prev = crossIndex > 0 ? adapter.getItem(crossIndex - 1).close : candle.open;
        if (ChartLinkageManager.getInstance().getListener() != null) {
            ChartLinkageManager.getInstance().getListener().onCrossMove(format(candle.close), prev == 0 ? 0 : (candle.close - prev) / prev);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. While the crosshair shows, onScroll returns false
        // and moves are handled here instead.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (crossShowing) {
                    moveCross(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (crossShowing) {
                    crossShowing = false;
                    if (ChartLinkageManager.getInstance().getListener() != null) {
                        ChartLinkageManager.getInstance().getListener().onCrossHide();
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        float width = getWidth(), plotTop = topPad, plotBottom = getHeight() - bottomPad;
        drawGrid(canvas, width, plotTop, plotBottom);
        // The grid shows even with no data; candles need a count and a laid-out width.
        if (count() == 0 || width <= 0) {
            return;
        }
        int from = firstVisible(), to = lastVisible();
        if (from > to) {
            return;
        }
        //刻度：可见K线的最高价、最低价
        float max = adapter.getItem(from).high, min = adapter.getItem(from).low;
        for (int i = from; i <= to; i++) {
            max = Math.max(max, adapter.getItem(i).high);
            min = Math.min(min, adapter.getItem(i).low);
        }
        // Equal prices would make unit infinite, so the axis is widened by 1 on each side.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        // Pixels per price unit: a 200 px plot from 100 to 110 gives 20, so 105 lands 100 px below
        // plotTop.
        float unit = (plotBottom - plotTop) / (max - min);

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Math.max(1, density));
        for (int i = from; i <= to; i++) {
            CandleEntity c = adapter.getItem(i);
            float x = xOf(i);
            paint.setColor(c.close >= c.open ? RED : GREEN);
            canvas.drawLine(x, plotTop + (max - c.high) * unit, x, plotTop + (max - c.low) * unit, paint);
            float bodyTop = plotTop + (max - Math.max(c.open, c.close)) * unit;
            // At least 1 px tall, so a candle whose open equals its close still shows.
            float bodyBottom = Math.max(bodyTop + 1, plotTop + (max - Math.min(c.open, c.close)) * unit);
            canvas.drawRect(x - candleWidth / 2, bodyTop, x + candleWidth / 2, bodyBottom, paint);
        }

        //左侧价格刻度
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(GREY);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int row = 0; row <= 4; row++) {
            float y = plotTop + (plotBottom - plotTop) * row / 4;
            // The top label sits below its line, the bottom label above it, and the middle ones
            // roughly centred on theirs. Max 110 and min 100 give 110.00, 107.50, 105.00, 102.50
            // and 100.00.
            float baseline = row == 0 ? y + textSize : (row == 4 ? y - 3 : y + textSize / 3);
            canvas.drawText(format(max - (max - min) * row / 4), 12, baseline, paint);
        }
        //底部时间：可见区的第一根、中间、最后一根
        float timeY = getHeight() - 4;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(timeLabel(from), 12, timeY, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(timeLabel((from + to) / 2), width / 2, timeY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(timeLabel(to), width - 12, timeY, paint);

        if (crossShowing && crossIndex >= from && crossIndex <= to) {
            drawCross(canvas, width, plotTop, plotBottom, max, unit);
        }
    }

    private void drawGrid(Canvas canvas, float width, float plotTop, float plotBottom) {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#4d7F7F7F"));
        canvas.drawRect(0, plotTop, width - 1, plotBottom, paint);
        paint.setColor(Color.parseColor("#277F7F7F"));
        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 1));
        for (int row = 1; row < 4; row++) {
            float y = plotTop + (plotBottom - plotTop) * row / 4;
            canvas.drawLine(0, y, width, y, paint);
        }
        for (int col = 1; col < 4; col++) {
            canvas.drawLine(width * col / 4, plotTop, width * col / 4, plotBottom, paint);
        }
    }

    private void drawCross(Canvas canvas, float width, float plotTop, float plotBottom, float max, float unit) {
        CandleEntity c = adapter.getItem(crossIndex);
        float x = xOf(crossIndex), y = plotTop + (max - c.close) * unit;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#001414"));
        paint.setStrokeWidth(1.4f);
        canvas.drawLine(x, plotTop, x, plotBottom, paint);
        canvas.drawLine(0, y, width, y, paint);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        //左侧价格框
        String price = format(c.close);
        float boxHeight = textSize * 1.5f;
        // Centred on the close line but clamped into the plot, so a close at the very top still
        // gets a whole box.
        float boxTop = Math.max(plotTop, Math.min(plotBottom - boxHeight, y - boxHeight / 2));
        paint.setColor(Color.parseColor("#77000000"));
        canvas.drawRect(0, boxTop, paint.measureText(price) + 10, boxTop + boxHeight, paint);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawText(price, 5, boxTop + boxHeight / 2 + textSize / 3, paint);
        //底部时间框
        String time = timeLabel(crossIndex);
        float timeWidth = paint.measureText(time) + 10;
        float timeLeft = Math.max(0, Math.min(width - timeWidth, x - timeWidth / 2));
        paint.setColor(Color.parseColor("#77000000"));
        canvas.drawRect(timeLeft, plotBottom, timeLeft + timeWidth, getHeight(), paint);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawText(time, timeLeft + 5, getHeight() - 4, paint);
        //顶部开高低收
        paint.setColor(c.close >= c.open ? RED : GREEN);
        // Drawn in the top padding, red when close is at least open.
        canvas.drawText("开 " + format(c.open) + "  高 " + format(c.high) + "  低 " + format(c.low)
                + "  收 " + format(c.close), 12, textSize + 2, paint);
    }

    private static String format(float price) {
        return String.format(Locale.US, "%.2f", price);
    }

    //日线显示 "MM-dd"，分钟线显示 "HH:mm"（时间为 "yyyy-MM-dd HH:mm..."），其他格式原样显示
    private String timeLabel(int index) {
        String time = adapter.getItem(index).time;
        if (time == null) {
            return "";
        }
        // Only for chartType "6" with a dash at position 4 does "yyyy-MM-dd..." become "MM-dd".
        // Otherwise a space at position 10 selects the "HH:mm" part.
        if ("6".equals(chartType) && time.length() >= 10 && time.charAt(4) == '-') {
            return time.substring(5, 10);
        }
        if (time.length() >= 16 && time.charAt(10) == ' ') {
            return time.substring(11, 16);
        }
        return time;
    }
}
