/*
 * Draws STAR_COUNT stars in a row, each from one path rebuilt in place per star. onMeasure sizes
 * the view as the stars plus the gaps between them plus padding. onDraw fills each star with the
 * marked colour when marking is enabled and its index is below starMark, otherwise with the empty
 * colour. Both setters store the value and invalidate.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of STAR_COUNT stars; the first "mark" of them are filled. With the mark disabled every
 * star is drawn empty.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int MARKED_COLOR = 0xFFDEA34C;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path starPath = new Path();
    private float starSize;
    private float starGap;
    private boolean markEnabled;
    private int starMark;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp stars with 3 dp gaps, converted to px once at construction.
        starSize = 12 * density;
        starGap = 3 * density;
    }

    public void setMarkEnabled(boolean enabled) {
        this.markEnabled = enabled;
        invalidate();
    }

    /** The number of filled stars, 0 to STAR_COUNT. */
    public void setStarMark(int mark) {
        // Clamped, e.g. 7 becomes 5 and -1 becomes 0.
        this.starMark = Math.max(0, Math.min(mark, STAR_COUNT));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. at density 2: 5 stars of 24 px plus 4 gaps of 6 px give 144 px plus padding;
        // resolveSize then applies the parent's limit.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = starSize / 2;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Star i's centre, e.g. with 24 px stars and 6 px gaps star 2 sits at 2 * 30 + 12 = 72
            // px past the left padding.
            float cx = getPaddingLeft() + i * (starSize + starGap) + radius;
            paint.setColor(markEnabled && i < starMark ? MARKED_COLOR : EMPTY_COLOR);
            buildStar(cx, cy, radius);
            canvas.drawPath(starPath, paint);
        }
    }

    /** A five-pointed star centred on (cx, cy), pointing up. */
    private void buildStar(float cx, float cy, float outerRadius) {
        // Inner points at 0.4 of the outer radius form the star's notches.
        float innerRadius = outerRadius * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            float r = i % 2 == 0 ? outerRadius : innerRadius;
            // Ten points 36 degrees apart, starting at -90 degrees so point 0 is straight up; even
            // points are tips, odd points notches.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
