/*
 * A RecyclerView that overrides touch interception so that it claims almost every event from its
 * children, letting through only moves whose y is positive.
 */
package com.zm.jinshimall.module.user.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the inverse of result, so DOWN, UP and any unlisted action give true (intercept); a
     * MOVE at y 10 gives false and is left to children, while a MOVE at y 0 or -5 gives true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int downY = (int) ev.getY();
                result = false;
                break;
            case MotionEvent.ACTION_UP:
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                result = moveY > 0;
                break;
        }
        // Intercepts every event except a move below the top edge
        return !result;
    }
}
