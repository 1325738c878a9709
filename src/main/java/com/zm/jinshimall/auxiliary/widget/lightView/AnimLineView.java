/*
 * Draws a scrolling line chart of the latest 50 accepted readings, with the newest point pinned
 * where the middle grid line meets an anchor column at the right. addValue parses and stores each
 * reading, then starts an 800 ms animator; the animator's fraction grows the newest segment on
 * every redraw. onDraw needs at least one value and a non-empty typeCode. computeLayout fixes the
 * sizes and scales on the first draw only. The later steps draw the frame, the grid, the colored
 * middle marker, the Y labels centred on the newest value, and the polyline, each over the one
 * before.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.auxiliary.util.SharedPrefs;
import com.zm.jinshimall.auxiliary.util.StringUtils;
import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.ChartMeasure;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 滚动的图表
 */
public class AnimLineView extends View {

    private int sampleCounter = 0;

    //X轴方向线的条数
    private int xLineCount;
    //Y轴方向线的条数
    private int yLineCount;

    //右侧文字区域的宽度（中间文字宽度 + 间隔）
    private float contentStart;

    private final NumberFormat priceFormat = NumberFormat.getNumberInstance();
    /**
     * rateFormat gives every label exactly two decimals, so 3.5 becomes "3.50".
     * StringUtils.removeCommas runs before Float.valueOf parses these strings again.
     */
    private final NumberFormat rateFormat = NumberFormat.getNumberInstance();
    private final NumberFormat countFormat = NumberFormat.getNumberInstance();

    /**
     * Progress of the newest segment, from 0 to 1, set by the animator and read in drawPolyline.
     */
    private float animFraction;
    /**
     * The newest accepted reading. computeLayout uses it to choose valueStep, and addValue uses it
     * to spot a repeated reading.
     */
    private float lastValue;//上一个值
    private float valueStep; //Y轴间隔值(根据上一个值的大小来判断Y轴的间隔值)

    private float xLabelTextSize;//X轴文字大小
    private float yLabelTextSize;//其他Y轴文字大小
    private float middleTextSize;//中间Y轴文字大小

    private float labelGap;
    private float rightGap;
    private float topPad;
    private float bottomPad;

    //中间Y轴文字的宽度
    private int middleTextWidth;
    private int middleTextHeight;

    /**
     * Readings with the oldest first, capped at 50. Every index must line up with steps.
     */
    private volatile List<Float> values;
    private String typeCode;//类型代码，用于取出昨收

    private float xStep;//x轴方向单位步伐
    /**
     * Pixels per one unit of value, not per row.
     */
    private float yScale;//y轴方向单位步伐

    /**
     * Cursor that drawPolyline walks from the newest point toward older ones. It is reset at the
     * start of each draw.
     */
    private float lastX;
    private float lastY;

    private float viewWidth;
    private float viewHeight;

    private long lastUpdateTime;

    /**
     * Once true, computeLayout skips everything, so sizes, counts and valueStep set after the
     * first draw do not reach the scales.
     */
    private boolean layoutReady;

    /**
     * Width of each polyline segment in xStep units, kept parallel to values. addValue always
     * stores 1.
     */
    private volatile List<Integer> steps;


    public AnimLineView(Context context) {
        super(context);
    }

    public AnimLineView(Context context, LineViewParams lineViewParams) {
        this(context);
        //使用软件图层绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        values = new ArrayList<>();
        steps = new ArrayList<>();
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setMaximumFractionDigits(2);
        rateFormat.setMinimumFractionDigits(2);
        rateFormat.setMaximumFractionDigits(2);
        countFormat.setMinimumFractionDigits(0);
        countFormat.setMaximumFractionDigits(0);

        yLineCount = lineViewParams.yLineCount;
        xLineCount = lineViewParams.xLineCount;
        middleTextSize = lineViewParams.middleTextSize;
        yLabelTextSize = lineViewParams.yLabelTextSize;
        xLabelTextSize = lineViewParams.xLabelTextSize;
        labelGap = lineViewParams.labelGap;
        rightGap = lineViewParams.rightGap;
        topPad = lineViewParams.topPad;
        bottomPad = lineViewParams.bottomPad;
    }

    /**
     * 增加新值
     */
    public void addValue(final String val) {
        float newVal;
        try {
            // Text that does not parse is dropped silently, with no redraw.
            newVal = Float.valueOf(val);
        } catch (Exception e) {
            return;
        }

        // A reading is taken if 500 ms have passed since the last one or its value differs from
        // lastValue. A repeated value arriving sooner than that is ignored.
        if (System.currentTimeMillis() - lastUpdateTime >= 500 || newVal != lastValue) {
            // Both lists drop their head together, so values and steps keep matching indexes.
            if (values.size() >= 50) {
                values.remove(0);
                steps.remove(0);
            }

            //最大Y值是根据lastValue进行计算的，而不是所有数据集的最大值
            lastValue = newVal;
            values.add(newVal);
            // Inserting at size-1 after the value was appended puts the 1 at the end of steps, the
            // same index as the new value.
            steps.add(values.size() - 1, 1);

            sampleCounter = (sampleCounter + 1) % 60;

            lastUpdateTime = System.currentTimeMillis();
            startAnimation();
        }
    }


    private void startAnimation() {
        // Starting from 0 draws the new segment with zero length first, so the old line sits with
        // its last point at the anchor and then slides left.
        animFraction = 0F;
        ValueAnimator anim = ValueAnimator.ofFloat(0F, 1F);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animFraction = animation.getAnimatedFraction();
                // postInvalidate queues a redraw for each animation frame.
                postInvalidate();
            }


        });
        anim.setDuration(800);
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values.size() > 0) {
            if (TextUtils.isEmpty(typeCode)) {
                return;
            }
            // computeLayout has to run before the draw calls because they read viewWidth, xStep
            // and yScale. Later calls paint over earlier ones, so the polyline ends up on top.
            computeLayout();
            drawFrame(canvas);
            drawGrid(canvas);
            drawLatestMarker(canvas);
            drawYLabels(canvas);
            drawPolyline(canvas);
        }
    }

    /**
     * 计算尺寸值
     */
    private void computeLayout() {
        if (!layoutReady) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            //init measure the text width and height
            String yText = StringUtils.removeCommas(rateFormat.format(values.get(0)));
            middleTextWidth = ChartMeasure.getTextWidth(middleTextSize, yText);
            middleTextHeight = ChartMeasure.getTextHeight(middleTextSize);

            //init content start
            contentStart = middleTextWidth + labelGap + rightGap + 25;

            //设置Y轴上间隔值
            if (lastValue > 10000) {
                valueStep = 5;
            } else {
                valueStep = 0.1f;
            }

            //init xstep and yscale
            xStep = (viewWidth - contentStart) * (1f / xLineCount);
            // For example, a height of 400 with 8 rows and a valueStep of 0.1 gives rows of 50 px
            // and a yScale of 500. A change of 0.1 then moves the line by exactly one row.
            yScale = viewHeight / yLineCount / valueStep;

            if (visibleCallback != null) {
                // Reports once how far the newest point sits from the right edge, so an overlay
                // can be placed on it.
                visibleCallback.onVisible(getRippleViewBetweenRight());
            }

            layoutReady = true;
        }
    }

    /**
     * 画出边框
     */
    private void drawFrame(Canvas canvas) {
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.parseColor("#FFFFFF"));
        framePaint.setStrokeWidth(0.5f);
        canvas.drawLine(0, 0, viewWidth, 0, framePaint);
        canvas.drawLine(0, 0, 0, viewHeight, framePaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, framePaint);
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, framePaint);
    }

    /**
     * 画出网格
     */
    private void drawGrid(Canvas canvas) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#807F7F7F"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(0.5f);
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 1));

        for (int i = 0; i < xLineCount; i++) {
            //draw vertical lines
            canvas.drawLine(xStep * (i + 1), 0, xStep * (i + 1), viewHeight, linePaint);
        }

        float rowHeight = viewHeight / yLineCount;
        // Draws the yLineCount-1 inner rows. It skips the index whose line falls on viewHeight/2
        // (i = 3 when there are 8 rows), because drawLatestMarker draws the solid middle line
        // there.
        for (int i = 0; i < yLineCount - 1; i++) {
            if (i != (yLineCount - 1) / 2) {
                canvas.drawLine(0, (i + 1) * rowHeight, viewWidth, (i + 1) * rowHeight, linePaint);
            }
        }
    }

    /**
     * 中间三角框及最新的股指
     */
    private void drawLatestMarker(Canvas canvas) {
        Paint middleLine = new Paint(Paint.ANTI_ALIAS_FLAG);

        //根据类型取出昨收
        middleLine.setAntiAlias(true);
        // The previous close is stored under typeCode + "close" and defaults to 0 when missing.
        String close = "" + SharedPrefs.getFloat(getContext(), typeCode + "close", 0);
        String yText = StringUtils.removeCommas(rateFormat.format(values.get(values.size() - 1)));

        int color = Color.parseColor("#000000");
        // A newest value at or above the close draws in red, and one below it in green. Black
        // remains only if neither comparison holds.
        if (Float.valueOf(yText) >= Float.valueOf(close)) {
            color = Color.parseColor("#E6423F");
        } else if (Float.valueOf(yText) < Float.valueOf(close)) {
            color = Color.parseColor("#19AC18");
        }
        middleLine.setColor(color);
        middleLine.setStrokeWidth(1.5f);
        //画中间的横线
        canvas.drawLine(0, viewHeight / 2, viewWidth, viewHeight / 2, middleLine);

        //画右侧中间的三角形
        float middleY = viewHeight / 2;
        Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        middlePaint.setAntiAlias(true);
        middlePaint.setColor(color);
        middlePaint.setStyle(Paint.Style.FILL);

        Path path = new Path();
        // The tag outline runs from the right edge to the left end of the label box, then to a
        // point labelGap*0.4 further left at mid-height, then back along the bottom. Its height is
        // the middle text height plus topPad and bottomPad.
        path.moveTo(viewWidth, middleY - middleTextHeight / 2f - topPad);
        path.lineTo(viewWidth - rightGap - labelGap - middleTextWidth, middleY - middleTextHeight / 2f - topPad);
        path.lineTo(viewWidth - rightGap - labelGap - ScreenUtils.dp2px(getContext(), labelGap * 4 / 10) - middleTextWidth, viewHeight / 2);
        path.lineTo(viewWidth - rightGap - labelGap - middleTextWidth, middleY + middleTextHeight / 2f + bottomPad);
        path.lineTo(viewWidth, middleY + middleTextHeight / 2f + bottomPad);
        path.close();

        canvas.drawPath(path, middlePaint);
    }

    /**
     * 在Y轴上画股指的文本
     */
    private void drawYLabels(Canvas canvas) {

        //画文字
        Paint textPaint = new Paint();
        Paint middleTextPaint = new Paint();
        textPaint.setAntiAlias(true);
        middleTextPaint.setAntiAlias(true);
        textPaint.setTextSize(yLabelTextSize);
        middleTextPaint.setTextSize(middleTextSize);
        textPaint.setColor(Color.parseColor("#000000"));
        middleTextPaint.setColor(Color.parseColor("#FFFFFF"));

        // The latest value sits on the middle line.
        float latestValue = values.get(values.size() - 1);
        // Half the rows lie above the newest value and half below it.
        int maxValCount = yLineCount / 2;//上半部分的线条数
        float rowHeight = viewHeight / yLineCount;

        //根据类型取出昨收
        String close = "" + SharedPrefs.getFloat(getContext(), typeCode + "close", 0);

        // Draws yLineCount+1 labels, one per grid line including the top and bottom.
        for (int i = 0; i < yLineCount + 1; i++) {
            int offset = maxValCount - i;
            // Each label is the newest value plus offset*valueStep. With 8 rows, a step of 0.1 and
            // a newest value of 3.50, the labels run from 3.90 at the top through 3.50 at i = 4 to
            // 3.10 at the bottom.
            String yText = StringUtils.removeCommas(rateFormat.format(offset * valueStep + latestValue));

            // Half of the width and half of the height. Doubling the half width right-aligns each
            // label against rightGap.
            float textWidth = ChartMeasure.getTextWidth(yLabelTextSize, yText) / 2f;
            float textHeight = ChartMeasure.getTextHeight(yLabelTextSize) / 2f;

            //根据与昨收的比较设置颜色
            if (Float.valueOf(yText) >= Float.valueOf(close)) {
                textPaint.setColor(Color.parseColor("#FF6465"));
            } else if (Float.valueOf(yText) < Float.valueOf(close)) {
                textPaint.setColor(Color.parseColor("#FF00CE64"));
            }

            if (i == 0) {//顶部
                canvas.drawText(yText, viewWidth - textWidth * 2 - rightGap, textHeight * 2, textPaint);
            } else if (i == (yLineCount + 1) / 2) {//中间
                canvas.drawText(yText,
                        viewWidth - middleTextWidth - rightGap,
                        (viewHeight / 2) + middleTextHeight / 2,
                        middleTextPaint);
            } else if (i == ((yLineCount + 1) - 1)) {//底部
                canvas.drawText(yText,
                        viewWidth - textWidth * 2 - rightGap,
                        viewHeight,
                        textPaint);
            } else {
                // The baseline sits half a text height below the grid line, so the label roughly
                // centres on it.
                canvas.drawText(yText,
                        viewWidth - textWidth * 2 - rightGap,
                        textHeight + i * rowHeight,
                        textPaint);
            }

        }
    }

    /**
     * 在界面上绘出折线
     */
    private void drawPolyline(Canvas canvas) {
        if (null == canvas) {
            return;
        }
        // A line needs at least two points.
        if (values.size() > 1) {
            canvas.save();
            //绘制折线
            int polylineColor = Color.parseColor("#227DC0");//折线颜色
            float polylineWidth = ScreenUtils.dp2px(getContext(), 1.2f);//折线宽度
            Paint polylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            polylinePaint.setAntiAlias(true);
            polylinePaint.setColor(polylineColor);
            polylinePaint.setStrokeWidth(polylineWidth);
            float currentX;
            float currentY;
            int size = values.size();

            for (int i = size - 1; i >= 1; i--) {
                float value = values.get(i);
                float nextValue = values.get(i - 1);
                if (i == size - 1) {
                    // The newest point is anchored 2*xStep left of contentStart, on the middle
                    // line.
                    lastX = getMeasuredWidth() - contentStart - 2 * xStep;
                    lastY = getMeasuredHeight() / 2;
                }
                if (i == size - 1) {
                    // Only the newest segment is scaled by animFraction. Older segments always
                    // take their full length.
                    currentX = lastX - steps.get(i) * xStep * animFraction;
                    // Screen Y grows downward. An older reading smaller than the newer one gives a
                    // positive difference, so that older point is drawn lower.
                    currentY = lastY + (value - nextValue) * yScale * animFraction;
                } else {
                    currentX = lastX - steps.get(i) * xStep;
                    currentY = lastY + (value - nextValue) * yScale;
                }
                canvas.drawLine(lastX, lastY, currentX, currentY, polylinePaint);
                lastX = currentX;
                lastY = currentY;
            }
            canvas.restore();
        }
    }


    //获取中间动画最右边的位置
    public float getRippleViewBetweenRight() {
        // Distance from the right edge to the anchor x, since viewWidth - (viewWidth -
        // contentStart - 2*xStep) = contentStart + 2*xStep. It is meaningful only after
        // computeLayout.
        return contentStart + 2 * xStep;
    }

    public void clearCallback() {
        visibleCallback = null;
    }

    private VisibleCallback visibleCallback;

    public interface VisibleCallback {
        void onVisible(float right);
    }

    public void setOnAnimLineViewVisiableCallBack(VisibleCallback callback) {
        visibleCallback = callback;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    // X轴数值设置
    public void setXLineNum(int xLineNum) {
        this.xLineCount = xLineNum;
    }

    // Y轴数值设置
    public void setYLineNum(int yLineNum) {
        // Odd counts are raised to the next even number, so 7 becomes 8 and a grid line falls on
        // the middle.
        if (yLineNum % 2 != 0) {
            yLineCount = yLineNum + 1;
        } else {
            yLineCount = yLineNum;
        }
    }

    // 其他Y轴文字大小设置
    public void setotherYLineTextSize(int size) {
        yLabelTextSize = ScreenUtils.dp2px(getContext(), size);
    }

    public void setMiddleYLineTextSize(int midSize) {
        middleTextSize = ScreenUtils.dp2px(getContext(), midSize);
    }

    public void setXLineTextSize(int midSize) {
        xLabelTextSize =ScreenUtils.dp2px(getContext(),midSize);
    }
}
