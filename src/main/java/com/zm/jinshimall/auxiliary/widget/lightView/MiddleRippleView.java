/*
 * A view showing the middle_ripple drawable that pulses without end. Its alpha goes from 1 to 0.2
 * while it grows to twice its size, then reverses, every 800 ms, starting as soon as the view is
 * built.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.zm.jinshimall.R;

/**
 * 切点出发的动画
 */

public class MiddleRippleView extends View {

	public MiddleRippleView(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.middle_ripple);
		ObjectAnimator animation= ObjectAnimator.ofPropertyValuesHolder(this,
				PropertyValuesHolder.ofFloat("alpha",1f,0.2f),
				PropertyValuesHolder.ofFloat("scaleX",1f,2f),
				PropertyValuesHolder.ofFloat("scaleY",1f,2f)
				);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setRepeatMode(ValueAnimator.REVERSE); 
        animation.setDuration(800);
        animation.start();
	}
	

}
