/*
 * Draws a dot centred in an 8 dp square: a blue circle with a 4 dp radius, then a white circle
 * with a 2 dp radius on top. LightningView sizes this view to 8 dp and lays it over the pulsing
 * view at the chart's newest point.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zm.jinshimall.R;

/**
 中间白点
 */

public class MiddleWhiteView extends View {

    public MiddleWhiteView(Context context) {
        super(context);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDot(canvas);
    }

    /**
     * 中间白点(动画处为红点)
     */
    private void drawDot(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        //设置份数的大小，根据xml来定
        float dotWidth = getResources().getDimension(R.dimen.dimen_8dp);
        float dotHeight = getResources().getDimension(R.dimen.dimen_8dp);
        //动画中间外圆的大小
        float circleRadius = getResources().getDimension(R.dimen.dimen_4dp);

        int color = Color.parseColor("#227DC0");

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawCircle(dotWidth / 2, dotHeight / 2, circleRadius, paint);

        //设置中间的白点
        paint.reset();
        circleRadius = getResources().getDimension(R.dimen.dimen_2dp);
        color = Color.parseColor("#FFFFFF");
        paint.setColor(color);
        canvas.drawCircle(dotWidth / 2, dotHeight / 2, circleRadius, paint);
    }


}
