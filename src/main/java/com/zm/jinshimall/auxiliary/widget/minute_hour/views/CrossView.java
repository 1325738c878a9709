/*
 * Draws the crosshair over the minute chart. setPoint stores a CrossPoint and requests a redraw
 * from any thread. onDraw then draws a horizontal line at pointY and a vertical line at pointX,
 * followed by three label boxes: the price on the left, the time on top and the rate on the right.
 * X positions are shifted by leftTextWidth, the left price column width set by
 * setLeftPriceTextWidth, so the point's x is relative to the plot area. A null point, or one with
 * a negative coordinate, draws nothing.
 */
package com.zm.jinshimall.auxiliary.widget.minute_hour.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.widget.minute_hour.loader.ChartMeasure;
import com.zm.jinshimall.auxiliary.widget.minute_hour.model.CrossPoint;

import java.text.NumberFormat;

public class CrossView extends View {

	private CrossPoint point;

	private NumberFormat decimalFormat = NumberFormat.getNumberInstance();
	private int textColor = Color.parseColor("#EEEEEE");
	private float textSize;
	/**
	 * Semi-transparent black ARGB, used both as the fill and as the left box's border; the top and
	 * right boxes use an opaque black border instead.
	 */
	private int borderColor = Color.parseColor("#77000000");
	private int fillColor = Color.parseColor("#77000000");
	private float strokeWidth = 0.001f;
	private String typeCode;
	private float leftTextWidth;

	public CrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		textSize = getResources().getDimension(R.dimen.dimen_10sp);
	}

	/**
	 * 设置交叉点X Y值
	 *
	 * @param point
	 */
	public void setPoint(CrossPoint point) {
		this.point = point;
		postInvalidate();
	}

	public void setLeftPriceTextWidth(float leftTextWidth) {
		this.leftTextWidth = leftTextWidth;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCrossLines(canvas);

	}

	private void drawCrossLines(Canvas canvas) {
		if (canvas == null || point == null) {
			return;
		}
		int lineColor = Color.parseColor("#001414");
		float paddingTop = ChartMeasure.getTextHeight(textSize);
		// The vertical line stops at getHeight() - 35 (this minus 7); with a height of 300 it runs
		// from one text height down to 265.
		float paddingBottom = getHeight() - 28;
		// A negative coordinate is how a point can hide the crosshair without clearing it.
		if (point.pointX < 0 || point.pointY < 0) {
			return;
		}
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(1.4f);
		linePaint.setStyle(Paint.Style.FILL);

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		NumberFormat nf1 = NumberFormat.getNumberInstance();
		nf1.setMaximumFractionDigits(0);
		nf1.setMinimumFractionDigits(0);
		String priceLabel = point.priceLabel;
		// The extra 10 matches the padding the left label box adds, so the horizontal line starts
		// at that box's right edge.
		float labelWidth = ChartMeasure.getTextWidth(textPaint, priceLabel) + 10;

		float rateLabelWidth = ChartMeasure.getTextWidth(textPaint, ChartMeasure.formatRate(point.rate)) + 10;

		// The line runs between the left price box and the right rate box, so it never crosses
		// either label.
		canvas.drawLine(labelWidth + leftTextWidth, point.pointY, getWidth() - rateLabelWidth, point.pointY, linePaint);

		canvas.drawLine(point.pointX + leftTextWidth, paddingTop, point.pointX + leftTextWidth,
				paddingBottom - 7, linePaint);
		drawLeftLabel(canvas, point.pointY, priceLabel, linePaint);
		drawTopLabel(canvas, point.pointX, point.getTimeLabel(), linePaint);
		drawRightValue(canvas, point.pointY, point.rate, linePaint);
		// The label helpers change the text size, color and alignment on this paint, so it is
		// cleared after use.
		linePaint.reset();
	}

	private void drawLeftLabel(Canvas canvas, float y, String priceLabel, Paint linePaint) {
		linePaint.setTextSize(textSize);
		linePaint.setColor(textColor);
		float labelWidth = ChartMeasure.getTextWidth(linePaint, priceLabel) + 10;

		Paint rectPaint = new Paint();
		rectPaint.setColor(fillColor);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setStrokeWidth(strokeWidth);
		float labelY = y;
		float textHeight = ChartMeasure.getTextHeight(textSize);
		float top = labelY - textHeight / 2f;
		float bottom = labelY + textHeight / 2f;
		// Keeps the box inside the view. With a text height of 20 and y = 5, top becomes -5 and is
		// moved to 0, giving a box from 0 to 20.
		if (top < 0) {
			top = 0;
			bottom = top + textHeight;
		} else if (bottom > getHeight()) {
			bottom = getHeight();
			top = bottom - textHeight;
		}
		canvas.drawRect(leftTextWidth, top, labelWidth + leftTextWidth, bottom, rectPaint);
		rectPaint.setColor(borderColor);
		rectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(leftTextWidth, top, labelWidth + leftTextWidth, bottom, rectPaint);
		linePaint.setTextAlign(Paint.Align.LEFT);
		float baseLine = ChartMeasure.getTextBaseline(textSize);
		// The text is placed from the unclamped y, with half the baseline offset added to center
		// it vertically.
		canvas.drawText(priceLabel, 5 + leftTextWidth, baseLine / 2f + y, linePaint);
	}

	private void drawTopLabel(Canvas canvas, float x, String label, Paint linePaint) {
		linePaint.setTextAlign(Paint.Align.LEFT);
		linePaint.setTextSize(textSize);
		linePaint.setColor(textColor);
		// The extra 20 leaves 10 on each side, matching the x0 + 10 text start below.
		float labelWidth = ChartMeasure.getTextWidth(linePaint, label) + 20;

		Paint rectPaint = new Paint();
		rectPaint.setColor(fillColor);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setStrokeWidth(strokeWidth);

		// The box is centered on x, then moved back inside the plot width.
		float x0 = x - labelWidth / 2f;
		float x1 = labelWidth / 2f + x;
		if (x0 < 0) {
			x0 = 0.8f;
			x1 = x0 + labelWidth;
		}
		// With a width of 400, leftTextWidth of 50, a label width of 60 and x of 330, x1 starts at
		// 360 and is pulled in to 349.2, so x0 becomes 289.2.
		if (x1 > getWidth() - leftTextWidth) {
			x1 = getWidth() - leftTextWidth - 0.8f;
			x0 = x1 - labelWidth;
		}
		float baseLine = ChartMeasure.getTextBaseline(textSize);
		float textHeight = ChartMeasure.getTextHeight(textSize);

		// The time box is always at the very top, one text height tall.
		canvas.drawRect(leftTextWidth + x0, 0, leftTextWidth + x1, 0 + textHeight, rectPaint);

		rectPaint.setColor(0xff000000);
		rectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(leftTextWidth + x0, 0, leftTextWidth + x1, 0 + textHeight, rectPaint);
		canvas.drawText(label, leftTextWidth + x0 + 10, (baseLine + textHeight) / 2f + 0, linePaint);
	}

	private void drawRightValue(Canvas canvas, float y, double value, Paint linePaint) {
		linePaint.setTextSize(textSize);
		linePaint.setColor(textColor);
		String valueStr = ChartMeasure.formatRate(value);
		float labelWidth = ChartMeasure.getTextWidth(linePaint, valueStr) + 10;
		Paint rectPaint = new Paint();
		rectPaint.setColor(fillColor);
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setStrokeWidth(strokeWidth);
		float labelY = y;
		float textHeight = ChartMeasure.getTextHeight(textSize);
		float top = labelY - textHeight / 2f;
		float bottom = labelY + textHeight / 2f;
		if (top < 0) {
			top = 0;
			bottom = top + textHeight;
		} else if (bottom > getHeight()) {
			bottom = getHeight();
			top = bottom - textHeight;
		}
		// The box ends 1 pixel short of the right edge, and the right-aligned text below ends 5
		// pixels short.
		canvas.drawRect(getWidth() - labelWidth, top, getWidth() - 1, bottom, rectPaint);
		rectPaint.setColor(0xff000000);
		rectPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(getWidth() - labelWidth, top, getWidth() - 1, bottom, rectPaint);
		linePaint.setTextAlign(Paint.Align.RIGHT);
		float baseLine = ChartMeasure.getTextBaseline(textSize);
		// Right alignment makes getWidth() - 5 the end of the text, not its start.
		canvas.drawText(valueStr, getWidth() - 5, baseLine * 1 / 2f + y, linePaint);
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
