/*
 * Lets the user drag this frame around the screen by changing its left and top margins in a
 * RelativeLayout parent, then slides it to the nearer side edge on release. dispatchTouchEvent
 * sees every event before the children. A move of 40 px or more on either axis from the press
 * starts a drag. An up after a drag calls snapToEdge and is kept from the children, while a tap
 * without a drag reaches them unchanged.
 */
package com.zm.jinshimall.auxiliary.widget.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zm.jinshimall.auxiliary.util.ScreenUtils;
import com.zm.jinshimall.entrance.ApplicationEntrance;

public class MoveView extends FrameLayout {
    /**
     * Press point turned into margins that would centre the view under the finger, from raw screen
     * coordinates.
     */
    int downOffsetX;//记录拖动起始点X
    int downOffsetY;//记录拖动起始点Y
    int lastX;//记录拖动终点X
    int lastY;//记录拖动终点Y
    private boolean dragging = false;

    public MoveView(@NonNull Context context) {
        super(context);
    }

    public MoveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press starts as a non-drag, and lastX/lastY go back to 0 so a position from
                // an earlier gesture can't reach this release.
                dragging = false;
                lastX = 0;
                lastY = 0;
                downOffsetX = (int) ev.getRawX() - getWidth() / 2;
                downOffsetY = (int) ev.getRawY() - getHeight() / 2;
                break;
            case MotionEvent.ACTION_UP:
                // Returning without calling super keeps this ACTION_UP from the children, so a
                // drag does not also count as a click.
                if (dragging) {
                    downOffsetX = 0;
                    downOffsetY = 0;
                    int maxX = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth();
                    // The largest left margin: for example, screen 1080 and view 100 give 980, so
                    // lastX up to 490 snaps left.
                    if (lastX <= maxX / 2) {
                        snapToEdge(lastX, 0, lastY);
                    } else {
                        snapToEdge(lastX, 1, lastY);
                    }
                    return dragging;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = (int) ev.getRawX() - getWidth() / 2;
                int offsetY = (int) ev.getRawY() - getHeight() / 2;
                int absX = Math.abs(offsetX - downOffsetX);
                int absY = Math.abs(offsetY - downOffsetY);
                // Under 40 px on both axes the move is ignored as jitter. Once either axis reaches
                // 40, dragging stays true until the next press.
                if (absX < 40 && absY < 40) {
                    break;
                }
                dragging = true;
                // The parent must be a RelativeLayout, or this cast throws ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

                if (offsetX < 0) {
                    offsetX = 0;
                } else if (offsetX > ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth()) {
                    offsetX = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth();
                }
                // The lower bound reserves dp2px(50) at the bottom. On a 1920 px screen with a 150
                // px view, and if that call returns 150, the top margin stops at 1620.
                if (offsetY < 0) {
                    offsetY = 0;
                } else if (offsetY > ScreenUtils.getScreenHeight(ApplicationEntrance.getInstance()) - getHeight() - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 50)) {
                    offsetY = ScreenUtils.getScreenHeight(ApplicationEntrance.getInstance()) - getHeight() - ScreenUtils.dp2px(ApplicationEntrance.getInstance(), 50);
                }
                lastX = offsetX;
                lastY = offsetY;
                layoutParams.setMargins(offsetX, offsetY, 0, 0);
                setLayoutParams(layoutParams);
                invalidate();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Steps the left margin 50 px at a time toward the left edge when flag is 0 or less, or toward
     * the right edge otherwise, keeping startY as the top margin. The loop stops once the clamped
     * value sits on that edge. The do-while always takes at least one step, and all steps run
     * within this call. From 230 going left: 180, 130, 80, 30, then -20 clamps to 0 and the loop
     * ends.
     */
    public void snapToEdge(int startX, int flag, int startY) {
        int moveOffset = 50;

        do {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            if (flag <= 0) {
                startX -= moveOffset;
            } else {
                startX += moveOffset;
            }

            if (startX < 0) {
                startX = 0;
            } else if (startX > ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth()) {
                startX = ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth();
            }
            layoutParams.setMargins(startX, startY, 0, 0);
            setLayoutParams(layoutParams);
            invalidate();
        } while ((flag > 0 || startX > 0) && (flag < 1 || startX < ScreenUtils.getScreenWidth(ApplicationEntrance.getInstance()) - getWidth()));
    }
}
