/*
 * Draws an intraday price chart: a dashed grid, a shaded area under the price path, the price
 * polyline, price and percentage labels on the left and right edges, and time labels along the
 * bottom. setData stores the records and schedules a redraw. Each onDraw first re-reads the view
 * size and recomputes the x step and price extremes, then paints the layers in a fixed order. The
 * price-to-y mapping comes from ChartMeasure.computeRange and is shared by the fill, the line and
 * the cross. Touches go to a GestureDetector: a tap posts a HomeMinuteClickEntity on EventBus, a
 * long press shows the attached CrossView, and later moves and the lift update or hide it.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.ckchart.ChartLinkageManager;
import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.ChartMeasure;
import com.zm.jinshimall.auxiliary.widget.minute_hour.model.CrossPoint;
import com.zm.jinshimall.auxiliary.widget.minute_hour.model.MinuteRecord;
import com.zm.jinshimall.module.home.entity.HomeMinuteClickEntity;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Desc：自定义view实现 分时
 */

public class MinuteHourView extends View {
    //是否隐藏文字
    private boolean hideLabels;

    public MinuteHourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rendering goes through a software layer; drawAreaFill clips the canvas to an arbitrary
        // path, which hardware-accelerated canvases before API 18 do not support.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // With no attribute set there is no typed array, so hideLabels keeps its default of false.
        TypedArray typedArray = attrs == null ? null : getContext().obtainStyledAttributes(attrs, R.styleable.MinuteHourView);
        if (typedArray != null) {
            // If the attribute is absent, labels are shown.
            hideLabels = typedArray.getBoolean(R.styleable.MinuteHourView_mhvHideLabels, false);
        }
        // The detector is fed every event from onTouchEvent; it turns those events into the tap
        // and long-press callbacks below.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // isAttachedToWindow exists only from API 19, so on older devices the check is
                // skipped and the tap event is always posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!isAttachedToWindow()) {
                        return super.onSingleTapUp(e);
                    }
                }
                // Any EventBus subscriber for HomeMinuteClickEntity receives this tap, with "1" as
                // the entity's argument.
                EventBus.getDefault().post(new HomeMinuteClickEntity("1"));
                return super.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Stops the parent from intercepting the rest of this gesture, so the finger's
                // moves keep reaching onTouchEvent while the cross is shown.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (crossView != null) {
                    // A negative x is clamped to 0. The cross is only shown here if it is hidden;
                    // once visible, ACTION_MOVE in onTouchEvent keeps moving it.
                    if (e.getX() > 0) {
                        if (crossView.getVisibility() == GONE) {
                            showCross(e.getX(), e.getY());
                        }
                    } else {
                        if (crossView.getVisibility() == GONE) {
                            showCross(0, e.getY());
                        }
                    }
                }
            }
        });
    }

    //分时显示数据
    private ArrayList<MinuteRecord> records;
    //标签
    private ArrayList<String> labels;
    //前收盘价
    private double preClose;
    //组件宽高
    private float trueWidth, height;
    //除去x轴时间后的高度
    private float excludeTimeHeight;
    //最大最小值
    private double maxPrice, minPrice;
    //价格 均价
    private float[] prices, averages;
    //单位长度x
    private float xUnit;
    //十字架交叉线
    private CrossView crossView;

    //文字大小 sp为单位  px大小
    private float bigTextSize, smallTextSize;
    private String title;
    /**
     * A null or empty list is ignored entirely, so the previous records, preClose, labels and
     * title stay in place. Labels may be null; computeExtremes then returns early and drawLabels
     * skips all text. postInvalidate may be called from any thread.
     */
    public void setData(ArrayList<MinuteRecord> records, String title, ArrayList<String> labels, double preClose) {
        if (records != null && records.size() > 0) {
            this.records = records;
            this.preClose = preClose;
            this.labels = labels;
            this.title = title;
            postInvalidate();
        }
    }
    //交叉视图 布局
    public void setCrossView(CrossView crossView, String code) {
        // crossView must not be null, since setTypeCode is called on it at once; showCross and
        // onTouchEvent then drive its point and visibility.
        this.crossView = crossView;
        crossView.setTypeCode(code);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // measure runs before any drawing so sizes and extremes match the current data. drawGrid
        // paints the white background, so it must come first or it would cover the fill and the
        // line.
        super.onDraw(canvas);
        measure();
        drawGrid(canvas);
        drawAreaFill(canvas);
        drawPriceLine(canvas);
        drawLabels(canvas);
    }
    //绘制分时走势图 区域阴影
    private void drawAreaFill(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if ((records == null) || (records.size() <= 0)) {
            return;
        }
        int lineColor = Color.parseColor("#1A34A9FF");
        int fillColor = 0x7d000000 | (0xffffff & lineColor);
        Path fillPath = new Path();
        // The path starts at the bottom-left corner on the lower border (excludeTimeHeight - 5),
        // rises to the first price, follows each record at x = i * xUnit, then drops to the
        // bottom. The closing point sits one step past the last record: with 3 records and xUnit
        // 10, prices sit at x 0, 10 and 20 and the shape closes at x 30.
        fillPath.moveTo(0, excludeTimeHeight - 5);
        fillPath.lineTo(0, (float) getYForPrice(records.get(0).getPrice()));
        for (int i = 0; i < records.size(); i++) {
            fillPath.lineTo(i * xUnit, (float) getYForPrice(records.get(i).getPrice()));
        }
        //封闭曲线
        fillPath.lineTo(records.size() * xUnit, excludeTimeHeight - 5);
        fillPath.close();

        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(lineColor);

        // From API 18 the region is filled by clipping to the path and flooding the clip with the
        // color; older versions draw the path with a FILL paint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canvas.save();
            canvas.clipPath(fillPath);
            canvas.drawColor(lineColor);
            canvas.restore();
        } else {
            Paint.Style savedStyle = rectPaint.getStyle();
            int savedColor = rectPaint.getColor();
            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(lineColor);
            canvas.drawPath(fillPath, rectPaint);
            rectPaint.setColor(savedColor);
            rectPaint.setStyle(savedStyle);
        }

    }

    private void measure() {
        // Example: a measured height of 300 gives excludeTimeHeight 270. The plot's lower border,
        // and the y used for the lowest price, is then 265.
        height = getMeasuredHeight();
        //底部留出 28 绘制时间文字，再减去上下各1px的边缘
        excludeTimeHeight = height - 28 - 2;
        trueWidth = getMeasuredWidth();
        computeExtremes();
    }

    /**
     * computes text sizes, x unit and price extremes
     */
    private void computeExtremes() {
        //监测越界
        try {
            if (records == null || labels == null) {
                return;
            }
            // Both sizes are resolved from dimen resources in pixels on every draw pass. An early
            // return above leaves them, xUnit and the arrays as they were from the last pass.
            bigTextSize = getResources().getDimension(R.dimen.dimen_9sp);
            smallTextSize = getResources().getDimension(R.dimen.dimen_8sp);
            if (records.size() > 0) {
                String.valueOf((int) records.get(0).getPrice());
            }

            //十字线 左侧边框字体宽度
            if (crossView != null) {
                // The cross view's left price-text width is reset to zero on every pass.
                crossView.setLeftPriceTextWidth(0f);
            }
            //根据刻度个数labels的多少 确定每根刻度间隔
            xUnit = trueWidth / labels.size();
            //价格最大最小值，用于计算刻度，平均线。
            prices = new float[records.size()];
            averages = new float[records.size()];
            // Both arrays have one slot per record, but xUnit above is width divided by the label
            // count. The label list therefore sets the x slots: 240 labels on a 480 px view gives
            // xUnit 2, whatever the record count.
            for (int i = 0; i < records.size(); i++) {
                prices[i] = (float) records.get(i).getPrice();
                averages[i] = (float) records.get(i).average;
                // The first record seeds both extremes. A zero first price leaves minPrice at 0
                // until the first nonzero price replaces it.
                if (i == 0) {
                    maxPrice = records.get(i).getPrice();
                    minPrice = records.get(i).getPrice();
                }
                //价格最大
                maxPrice = (records.get(i).getPrice() > maxPrice) ? records.get(i).getPrice() : maxPrice;
                //价格最小，忽略为0的价格
                if (records.get(i).getPrice() != 0) {
                    // Example: prices 0, 10.2, 10.5, 10.1 give maxPrice 10.5; minPrice is seeded
                    // with 0, becomes 10.2 at the first nonzero price, then 10.1.
                    minPrice = (minPrice == 0 || records.get(i).getPrice() < minPrice) ? records.get(i).getPrice() : minPrice;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 绘制点线
     **/
    private void drawGrid(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        if ((records == null) || (records.size() <= 0)) {
            return;
        }
        int gridDarkLineColor = Color.parseColor("#4d7F7F7F"); //边框
        int gridLightColor = Color.parseColor("#277F7F7F"); //点线

        // The background is painted white here, so everything drawn before this call in onDraw
        // would be covered.
        canvas.drawColor(Color.parseColor("#FFFFFF"));

        //获取边框的text
        Paint textPaint = new Paint();
        Rect textBounds = new Rect();
        String label = "" + StringUtils.round(preClose, 2, BigDecimal.ROUND_HALF_UP);
        // The default Paint is used, not the label text size. The measured widths only set how far
        // the horizontal dashed lines are inset from the left and right labels.
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        int labelTextWidth = textBounds.width();
        //获取边框的text
        Paint textPaintRight = new Paint();
        Rect textBoundsRight = new Rect();
        String labelRight = "-0.00% ";
        textPaintRight.getTextBounds(labelRight, 0, labelRight.length(), textBoundsRight);
        int labelTextWidthRight = textBoundsRight.width();

        //点线样式
        Paint dashLine = new Paint();
        dashLine.setStyle(Paint.Style.STROKE);
        // Dashes are 4 px on and 4 px off, offset by a phase of 1.
        PathEffect dashEffect = new DashPathEffect(new float[]{4, 4, 4, 4}, 1);
        dashLine.setPathEffect(dashEffect);
        dashLine.setAntiAlias(true);
        dashLine.setColor(gridLightColor);

        //横线
        canvas.drawLine(2 * labelTextWidth, 2 * excludeTimeHeight / 4, trueWidth - 3 * labelTextWidthRight, 2 * excludeTimeHeight / 4, dashLine);
        //竖线
        canvas.drawLine(2 * trueWidth / 4, 0, 2 * trueWidth / 4, excludeTimeHeight - 5, dashLine);
        canvas.drawLine(2 * labelTextWidth, 3 * excludeTimeHeight / 4, trueWidth - 3 * labelTextWidthRight, 3 * excludeTimeHeight / 4, dashLine);
        canvas.drawLine(2 * labelTextWidth, 1 * excludeTimeHeight / 4, trueWidth - 3 * labelTextWidthRight, 1 * excludeTimeHeight / 4, dashLine);
        //竖线
        canvas.drawLine(3 * trueWidth / 4, 0, 3 * trueWidth / 4, excludeTimeHeight - 5, dashLine);
        canvas.drawLine(1 * trueWidth / 4, 0, 1 * trueWidth / 4, excludeTimeHeight - 5, dashLine);

        //边框
        dashLine.reset();
        dashLine.setColor(gridDarkLineColor);
        //下边
        canvas.drawLine(0, excludeTimeHeight - 5, trueWidth, excludeTimeHeight - 5, dashLine);
        //上边
        canvas.drawLine(0, 0, trueWidth, 0, dashLine);
        //右边
        //注意 右边看不到 -1
        canvas.drawLine(trueWidth - 1, 0, trueWidth - 1, excludeTimeHeight, dashLine);
        //左边
        canvas.drawLine(0, 0, 0, excludeTimeHeight, dashLine);
        dashLine.reset();
    }

    /**
     * 绘制 分时线
     **/
    private void drawPriceLine(Canvas canvas) {
        int lineColor = Color.parseColor("#227DC0");
        if ((canvas == null) || (prices == null)) {
            return;
        }
        if (prices.length == 0) {
            return;
        }
        // This is the same range getYForPrice uses, so the line lines up with the fill and the
        // cross. Element 0 is the top of the plot and element 1 is the bottom.
        double[] priceRange = ChartMeasure.computeRange(maxPrice, minPrice, preClose);
        // lowest and highest start at 0, so the line is skipped only when every price is 0.
        float lowest = 0f, highest = 0f;
        if (prices != null) {
            for (float price : prices) {
                highest = (highest > price) ? highest : price;
                lowest = (lowest < price) ? lowest : price;
            }
        }
        if (lowest != 0f || highest != 0f) {
            Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The filter forces anti-aliasing and bitmap filtering on every later draw on this
            // canvas, not just this line.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                            | Paint.FILTER_BITMAP_FLAG));
            //抗锯齿
            pricePaint.setAntiAlias(true);
            pricePaint.setColor(lineColor);
            //边框、价格折线，宽度设置
            pricePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 0.58f));

            //时间 、 价格
            canvas.drawLines(buildLinePoints(prices, xUnit, excludeTimeHeight - 5, (float) priceRange[0], (float) priceRange[1], false, 0f, 0f), pricePaint);
            pricePaint.reset();
        }
    }

    private float[] buildLinePoints(float[] points, float xStep, float height,
                                    float max, float min, boolean axis/*是否绘制为0的点*/, float pointWidth, float leftAxisWidth) {
        // There are four floats (x0, y0, x1, y1) per segment for Canvas.drawLines. Only length - 1
        // segments are filled; the last quadruple and any skipped segment stay all zeros, which is
        // a zero-length segment at the origin.
        float[] linePoints = new float[points.length * 4];
        // ratio is price units per pixel. Example: max 11, min 9 and height 200 give 0.01, so
        // price 10 maps to y = 200 - 1 / 0.01 = 100 (pointWidth 0).
        float ratio = (max - min) / height;
        //循环到 length - 1，防止越界
        for (int i = 0; i < points.length - 1; i++) {
            // Only the segment's starting price is tested for zero. A nonzero point followed by a
            // zero still draws a segment down to the y of price 0.
            if (axis || points[i] != 0) {
                linePoints[i * 4 + 0] = i * xStep + leftAxisWidth;
                linePoints[i * 4 + 1] = pointWidth + height - (points[i] - min) / ratio;
                linePoints[i * 4 + 2] = (i + 1) * xStep + leftAxisWidth;
                linePoints[i * 4 + 3] = pointWidth + height - (points[i + 1] - min) / ratio;
            }

        }
        return linePoints;

    }

    /**
     * 分别绘制标签
     **/
    protected void drawLabels(Canvas canvas) {
        //绘制象限文字
        if ((records != null) && (labels != null)) {
            drawYLabels(canvas);
            drawXLabels(canvas);
        }
    }

    /**
     * 绘制边框文字
     **/
    public void drawYLabels(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        //根据最大值 最小值 计算出 百分比 ，用于显示 取大的（增幅和跌幅）
        double[] priceRange = ChartMeasure.computeRange(maxPrice, minPrice, preClose);
        double leftMax = priceRange[0], leftMin = priceRange[1];
        double percentRange = (leftMax - preClose) / preClose;
        double percentRangeMin = (leftMin - preClose) / preClose;
        //取大的  增幅的绝对值和跌幅的绝对值 绝对值大的  折半
        double percentDivider = 2;
        double absMaxDiff = (Math.abs(percentRange) > Math.abs(percentRangeMin)) ? 0 : 1;
        double maxPercent = (absMaxDiff == 0) ? percentRange : percentRangeMin;
        //折半
        double percentRangeSpace = maxPercent / percentDivider;
        double priceSpace = 0;
        // The larger distance from preClose sets symmetric price labels. With the example above,
        // priceSpace 0.4 gives 10.40, 10.20, 10.00, 9.80 and 9.60 from top to bottom.
        priceSpace = (Math.abs(leftMax - preClose) > Math.abs(leftMin - preClose)) ? Math.abs(leftMax - preClose) : Math.abs(leftMin - preClose);

        NumberFormat format = NumberFormat.getNumberInstance();
        //保留2位小数点
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);

        String max = "" + StringUtils.round(preClose + priceSpace, 2, BigDecimal.ROUND_HALF_UP);
        String midRight = "" + StringUtils.round(preClose + priceSpace / 2, 2, BigDecimal.ROUND_HALF_UP);
        String midLeft = "" + StringUtils.round(preClose - priceSpace / 2, 2, BigDecimal.ROUND_HALF_UP);
        String min = "" + StringUtils.round(preClose - priceSpace, 2, BigDecimal.ROUND_HALF_UP);

        //画笔设置
        Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightPaint.setTextSize(bigTextSize);//字体大小
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        //文字高度 Math.abs(paint.descent()) 下右脚 底边   Math.abs(paint.ascent()) 上左脚 顶边
        float textSpaceHeight = (Math.abs(rightPaint.ascent()) - rightPaint.descent()) / 2;
        //偏上 百分比
        rightPaint.setColor(getColorForChange(1, 0));
        // When hideLabels is set, only the right-hand percentages are hidden; the left price
        // labels are always drawn. The alignment is switched for each side: right-aligned at width
        // - 12, left-aligned at x 12.
        if (!hideLabels) {
            canvas.drawText(ChartMeasure.formatPercent(Math.abs(maxPercent)), trueWidth - 12, 28, rightPaint);
        }
        //价格
        rightPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(max, 12, 28, rightPaint);
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        if (!hideLabels) {
            canvas.drawText(ChartMeasure.formatPercent(Math.abs(percentRangeSpace)), trueWidth - 12, excludeTimeHeight * 1 / 4 + textSpaceHeight, rightPaint);
        }
        rightPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(midRight, 12, excludeTimeHeight * 1 / 4 + textSpaceHeight, rightPaint);
        //正中间 文字
        rightPaint.setColor(getColorForChange(0, 0));
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        if (!hideLabels) {
            canvas.drawText("0.00%", trueWidth - 12, excludeTimeHeight / 2 + textSpaceHeight, rightPaint);
        }
        rightPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("" + StringUtils.round(preClose, 2, BigDecimal.ROUND_HALF_UP), 12, excludeTimeHeight / 2 + textSpaceHeight, rightPaint);

        //修改颜色 下半部
        rightPaint.setColor(getColorForChange(0, 1));
        //下半部
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        if (!hideLabels) {
            // The percentage is passed as an absolute value, so the minus sign for the lower half
            // is prepended by hand.
            canvas.drawText("-" + ChartMeasure.formatPercent(Math.abs(percentRangeSpace)), trueWidth - 12, excludeTimeHeight * 3 / 4 + textSpaceHeight, rightPaint);
        }
        rightPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(midLeft, 12, excludeTimeHeight * 3 / 4 + textSpaceHeight, rightPaint);
        //偏下
        rightPaint.setTextAlign(Paint.Align.RIGHT);
        if (!hideLabels) {
            // The bottom row's baseline is excludeTimeHeight - 9, just above the lower border at
            // excludeTimeHeight - 5. The top row uses a fixed baseline of 28.
            canvas.drawText("-" + ChartMeasure.formatPercent(Math.abs(maxPercent)), trueWidth - 12, excludeTimeHeight - 9, rightPaint);
        }
        rightPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(min, 12, excludeTimeHeight - 9, rightPaint);
        rightPaint.reset();
    }

    /**
     * 文字提示颜色修改
     */
    public static int getColorForChange(double top, double bottom) {
        //top == bottom 灰   top < bottom 绿   否则（大于） 为红
        return (top == bottom) ? Color.parseColor("#7F7F7F") : ((top < bottom) ? Color.parseColor("#19AC18") : Color.parseColor("#E6423F"));
    }

    /**
     * 绘制 X 轴文字  时间
     **/
    private void drawXLabels(Canvas canvas) {
        //当数组无数据时
        if (canvas == null) {
            return;
        }
        if ((records == null) || (records.size() == 0)) {
            return;
        }
        try {
            //画笔设置
            Paint xAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            xAxisPaint.setTextSize(smallTextSize);

            int greyColor = Color.parseColor("#7F7F7F");
            xAxisPaint.setColor(greyColor);
            // Five time labels are taken at indices 0, n/4, n/2, 3n/4 and n-1 using integer
            // division. With 241 labels these are 0, 60, 120, 180 and 240.
            int timeSpaceNum = 4;
            int labelCount = labels.size();
            // An empty label list throws here, inside the try, and no time labels are drawn.
            String t0 = labels.get(0);
            String t1 = labels.get(labelCount / timeSpaceNum);
            String t2 = labels.get(labelCount / 2);
            String t3 = labels.get(labelCount * 3 / timeSpaceNum);
            String t4 = labels.get(labelCount - 1);
            xAxisPaint.setTextAlign(Paint.Align.LEFT);
            //左部
            canvas.drawText(t0, 12, height - 2, xAxisPaint);
            xAxisPaint.setTextAlign(Paint.Align.LEFT);
            // The three middle labels are centred on the quarter lines by subtracting half their
            // width, measured at smallTextSize.
            canvas.drawText(t1, trueWidth / timeSpaceNum - ChartMeasure.textWidth(smallTextSize, t1) / 2, height - 2, xAxisPaint);
            xAxisPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(t2, trueWidth / 2 - ChartMeasure.textWidth(smallTextSize, t2) / 2, height - 2, xAxisPaint);

            xAxisPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(t3, trueWidth * 3 / timeSpaceNum - ChartMeasure.textWidth(smallTextSize, t3) / 2, height - 2, xAxisPaint);

            xAxisPaint.setTextAlign(Paint.Align.RIGHT);
            //右边靠右
            canvas.drawText(t4, trueWidth - 12, height - 2, xAxisPaint);
        } catch (Exception e) {
        }
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event first, so a long press can make the cross visible
            // before the switch below handles later moves.
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            //加入十字架 交叉视图
            case MotionEvent.ACTION_MOVE:
                // Moves only track the cross once a long press has made it visible. A negative x
                // is clamped to 0, as in onLongPress.
                if (crossView != null && crossView.getVisibility() != GONE) {
                    if (event.getX() > 0) {
                        showCross(event.getX(), event.getY());
                    } else {
                        showCross(0, event.getY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (crossView != null) {
                    // Lifting the finger hides the cross and tells the linkage listener, if one is
                    // registered, through onCrossHide.
                    crossView.setVisibility(GONE);
                    if (ChartLinkageManager.getInstance().getListener()!=null){
                        ChartLinkageManager.getInstance().getListener().onCrossHide();
                    }
                }
                break;
            default:
                break;
        }
        // When hideLabels is true and no cross view is attached, this returns false, so the view
        // does not consume the touch sequence and later events of that gesture are not delivered
        // here. With a cross view the gesture is kept, so its UP hides the cross again.
        return !hideLabels || crossView != null;
    }

    //交叉视图 展示
    public void showCross(float x, float y) {
        try {
            if (crossView != null) {
                if (records != null && records.size() != 0) {
                    // The x position is rounded to the nearest record slot. Example: xUnit 1.5 and
                    // x 100 give 66.67, so index 67. Math.rint rounds exact halves to the even
                    // neighbour.
                    int index = (int) Math.rint((double) x / xUnit);
                    if (index < records.size()) {
                        // The cross snaps to the record's own x (index * xUnit) and its price's y,
                        // not to the finger's position. The linkage listener receives the raw
                        // price text and the change ratio.
                        MinuteRecord minuteRecord = records.get(index);
                        float yForPrice = (float) getYForPrice(minuteRecord.getPrice());
                        CrossPoint point = new CrossPoint(index * xUnit, yForPrice);
                        point.priceLabel = "" + minuteRecord.getPrice();
                        point.timeLabel = minuteRecord.getTime();
                        point.rate = minuteRecord.getChangeRatio();
                        crossView.setPoint(point);
                        if (crossView.getVisibility() == View.GONE) {
                            crossView.setVisibility(VISIBLE);
                        }
                        if (ChartLinkageManager.getInstance().getListener()!=null){
                            ChartLinkageManager.getInstance().getListener().onCrossMove(point.priceLabel,point.rate);
                        }
                    } else {
                        //长按线 调到最右边时超出 设置超出部分等于边界
                        MinuteRecord minuteRecord = records.get(records.size() - 1);
                        float yForPrice = (float) getYForPrice(minuteRecord.getPrice());
                        CrossPoint point = new CrossPoint((records.size() - 1) * xUnit, yForPrice);
                        point.priceLabel = "" + minuteRecord.getPrice();
                        point.timeLabel = minuteRecord.getTime();
                        point.rate = minuteRecord.getChangeRatio();
                        crossView.setPoint(point);
                        if (crossView.getVisibility() == View.GONE) {
                            crossView.setVisibility(VISIBLE);
                        }
                        if (ChartLinkageManager.getInstance().getListener()!=null){
                            ChartLinkageManager.getInstance().getListener().onCrossMove(point.priceLabel,point.rate);
                        }
                    }

                }
            }
        }catch (Exception e){

        }
    }

    /**
     * 根据 价格 确定与 上下边缘 y 坐标之差
     **/
    public double getYForPrice(double price) {
        // The exact endpoints of the range map straight to the top (0) and to the lower border.
        // Other prices are interpolated linearly. Example: range [11, 9] and excludeTimeHeight 205
        // give viewHeight 200; price 10 yields 200 - 1 / (2 / 200) = 100.
        double[] priceRange = ChartMeasure.computeRange(maxPrice, minPrice, preClose);
        if (price == priceRange[0]) {
            return 0; //通过价格范围，分隔区间，求得price对应的Y轴位置。
        } else if (price == priceRange[1]) {
            return excludeTimeHeight - 5;
        } else {
            double amount = (float) price - priceRange[1];
            double amountRange = priceRange[0] - priceRange[1];
            double viewHeight = excludeTimeHeight - 5;
            return viewHeight - amount / (amountRange / viewHeight);

        }
    }

    /**
     * Getters for values from the last draw pass; all of them are 0 before the view has drawn with
     * data.
     */
    public float getExcludeTimeHeight() {
        return excludeTimeHeight;
    }

    public float getTrueWidth() {
        return trueWidth;
    }

    private boolean isRest;

    public float getxUnit() {
        return xUnit;
    }

    public void setIsRest(boolean isRest) {
        this.isRest = isRest;
    }
}
