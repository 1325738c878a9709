/*
 * Builds one StateListDrawable in the constructor from three GradientDrawables with the same
 * corner radius and sets it as the background, replacing any background given in XML.
 */
package com.zm.jinshimall.auxiliary.widget.others;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with a rounded background whose colour follows its state: normal, pressed and
 * disabled.
 */
@SuppressLint("AppCompatCustomView")
public class StateButton extends Button {
    private static final int NORMAL_COLOR = 0xFFE6423F;
    private static final int PRESSED_COLOR = 0xFFB93431;
    private static final int DISABLED_COLOR = 0xFFB2B2B2;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; for example, 12 at density 3.
        float radius = 4 * getResources().getDisplayMetrics().density;
        StateListDrawable background = new StateListDrawable();
        // The first matching state set wins, so disabled comes before pressed and the empty set
        // comes last as the fallback. A disabled button never shows the pressed colour.
        background.addState(new int[]{-android.R.attr.state_enabled}, roundRect(DISABLED_COLOR, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, roundRect(PRESSED_COLOR, radius));
        background.addState(new int[]{}, roundRect(NORMAL_COLOR, radius));
        setBackgroundDrawable(background);
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
