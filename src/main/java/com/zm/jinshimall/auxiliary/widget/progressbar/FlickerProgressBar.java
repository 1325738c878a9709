/*
 * Draws the bar itself in onDraw without calling the ProgressBar drawing, so only two rectangles
 * and the optional band appear. startFlicker runs an endless two-second linear animator whose
 * value moves a quarter-width gradient band across the bar, invalidating each frame. Detaching
 * from the window cancels it.
 */
package com.zm.jinshimall.auxiliary.widget.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * Two-colour ratio bar: the progress share (buy up) in red on the left, the rest (buy down) in
 * green on the right, with a band of light that sweeps across the bar while flickering.
 */
public class FlickerProgressBar extends ProgressBar {
    private static final int PROGRESS_COLOR = 0xFFE6423F;
    private static final int REST_COLOR = 0xFF19AC18;
    private static final long FLICKER_DURATION = 2000;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint flickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private ValueAnimator flickerAnimator;
    // Where the light band is, from 0 (left of the bar) to 1 (right of the bar).
    private float flickerFraction;

    public FlickerProgressBar(Context context) {
        this(context, null);
    }

    public FlickerProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style makes the bar determinate, so setMax/setProgress take effect.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Starts the sweeping light; does nothing while it already runs. */
    public void startFlicker() {
        if (flickerAnimator != null && flickerAnimator.isRunning()) {
            return;
        }
        flickerAnimator = ValueAnimator.ofFloat(0f, 1f);
        flickerAnimator.setDuration(FLICKER_DURATION);
        flickerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flickerAnimator.setInterpolator(new LinearInterpolator());
        flickerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flickerFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        flickerAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further updates and redraws once the view leaves the window; startFlicker has to
        // be called again after the view is reattached.
        if (flickerAnimator != null) {
            flickerAnimator.cancel();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Width 200 with progress 60 of max 100 splits at 120: red from 0 to 120, green from 120
        // to 200. A max of 0 leaves it all green.
        float split = getMax() > 0 ? width * getProgress() / getMax() : 0;
        paint.setColor(PROGRESS_COLOR);
        rect.set(0, 0, split, height);
        canvas.drawRect(rect, paint);
        paint.setColor(REST_COLOR);
        rect.set(split, 0, width, height);
        canvas.drawRect(rect, paint);

        // Checked against the animator, so after cancel the next redraw shows only the two
        // colours.
        if (flickerAnimator != null && flickerAnimator.isRunning()) {
            float bandWidth = width / 4;
            // left runs from -bandWidth to width, so the band slides in from fully off the left
            // and out fully off the right. Width 200 gives a 50 px band at left 75 halfway
            // through.
            float left = -bandWidth + (width + bandWidth) * flickerFraction;
            // Rebuilt each frame at the band's position, fading from clear to half-transparent
            // white and back to clear.
            flickerPaint.setShader(new LinearGradient(left, 0, left + bandWidth, 0,
                    new int[]{0x00FFFFFF, 0x80FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
            // Clipped to the bar so the band never paints into the padding.
            rect.set(Math.max(left, 0), 0, Math.min(left + bandWidth, width), height);
            canvas.drawRect(rect, flickerPaint);
        }
        canvas.restore();
    }
}
