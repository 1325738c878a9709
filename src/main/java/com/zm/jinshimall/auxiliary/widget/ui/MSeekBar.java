/*
 * Draws a seek bar with three text labels: a prefixed percentage that follows the thumb, a fixed
 * "不限" at the bottom left, and the max as a percentage at the bottom right. The constructor reads
 * the styled attributes into two Paints and picks the prefix from the max. Each onDraw rebuilds
 * the moving label from the current progress before it places it.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;

@SuppressLint("AppCompatCustomView")
public class MSeekBar extends SeekBar {
    /**
     * Built by measureProgressText on each draw, so it is null until the first onDraw.
     */
    private String progressText;
    private String maxText;
    private int unitTextSize;
    private float progressTextSize;
    private int progressColor;
    private int unitColor;
    private Paint textPaint;
    private Paint unitPaint;
    private float progressTextWidth ;
    private int mode;
    private String labelPrefix ="止盈";
    public MSeekBar(Context context) {
        this(context,null);
    }
    public MSeekBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxText=100+"%";
        unitTextSize = (int) getResources().getDimension(R.dimen.dimen_12sp);
        unitColor = getResources().getColor(R.color.color_1A191E);
        // The unit text size attribute is not read. An unset attribute never reaches its case, so
        // progressTextSize and progressColor stay 0, not 15 or white.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MSeekBar,
                defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.MSeekBar_msbProgressTextSize:
                    progressTextSize = a.getDimension(attr, 15.0F);
                    break;
                case R.styleable.MSeekBar_msbProgressTextColor:
                    progressColor = a.getColor(attr, Color.WHITE);
                    break;

                case R.styleable.MSeekBar_msbMode:
                    mode = a.getInt(attr, 1);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(progressColor);
        textPaint.setTextSize(progressTextSize);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setColor(unitColor);
        unitPaint.setTextSize(unitTextSize);
        // getMax() here is the max the SeekBar constructor read from XML. A later setMax changes
        // neither this label nor the prefix chosen below.
        maxText=getMax()+"%";
        // Only a max of exactly 200 gets "止盈". Any other max, including the default 100, gets
        // "止损".
        if (getMax()==200){
            labelPrefix="止盈";
        }else {
            labelPrefix="止损";
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run first, because it sets progressText and progressTextWidth, which the next line
        // and drawText use. That x is track width times progress over max in integer math (so max
        // must not be 0), minus half the label width, plus ScreenUtils.dp2px(35). For example, a
        // 600 px track at progress 50 of 200 gives 150, and an 80 px label moves it to 110 before
        // that shift.
        measureProgressText();
        //中间进度值
        float progressTextX = (getProgressDrawable().getBounds().width() * getProgress()) / getMax() - (progressTextWidth / 2) + ScreenUtils.dp2px(getContext(), 35);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // top is negative, so descent - top is the full line height. With top -20 and descent 5
        // the baseline is 27, which puts the glyph tops 7 px below the view's top edge.
        int baseline = (int) Math.ceil(fm.descent - fm.top) + 2;
        canvas.drawText(progressText, progressTextX, baseline, textPaint);
        //最左侧
        canvas.drawText("不限", 0, getHeight() - 8, unitPaint);
        //最右侧
        canvas.drawText(maxText, getWidth() - unitPaint.measureText(maxText), getHeight() - 10, unitPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The redraw scheduled here runs after super has updated the progress, so the label
        // follows the thumb.
        invalidate();
        return super.onTouchEvent(event);
    }

    private void measureProgressText(){
        int progress=getProgress();
        progressText=labelPrefix+String.valueOf(progress)+"%";
        progressTextWidth = textPaint.measureText(progressText);
    }
}
