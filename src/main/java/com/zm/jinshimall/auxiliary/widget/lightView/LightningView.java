/*
 * Builds the chart widget from XML attributes. It stacks a full-size AnimLineView with a pulsing
 * dot and a blue-and-white dot on top. Both dots start hidden. The line view's one-time callback
 * gives the distance of the newest point from the right edge. The dots are then moved onto that
 * point and shown. Readings and the type code pass straight through to the line view, which draws
 * nothing until the type code is set.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zm.jinshimall.R;
import com.zm.jinshimall.auxiliary.util.ScreenUtils;


/**
 动画中的中间有：三角形和文字，而切点是流动动画中的一个点；小点为动画的点
 */

public class LightningView extends RelativeLayout {

	private AnimLineView lineView;
	private String typeCode;

	@SuppressWarnings("deprecation")
	public LightningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LightningView);
		// Attribute defaults: 20 vertical lines and 8 rows. Sizes default to dp values turned into
		// pixels.
		int xLineNum = typedArray.getInt(R.styleable.LightningView_xNum, 20);
		int yLineNum = typedArray.getInt(R.styleable.LightningView_yNum, 8);
		//XLabelTextSize/yLabelTextSize
		float xLabelTextSize = typedArray.getDimension(R.styleable.LightningView_xTextSize, ScreenUtils.dp2px(getContext(), 9f));
		float yLabelTextSize = typedArray.getDimension(R.styleable.LightningView_yTextSize, ScreenUtils.dp2px(getContext(), 9f));
		float middleTextSize = typedArray.getDimension(R.styleable.LightningView_middleTextSize, ScreenUtils.dp2px(getContext(), 12f));
		float topPadding = typedArray.getDimension(R.styleable.LightningView_topPadding, ScreenUtils.dp2px(getContext(), 5f));
		float labelGap = typedArray.getDimension(R.styleable.LightningView_labelGap, ScreenUtils.dp2px(getContext(), 10f));
		float rightGap = typedArray.getDimension(R.styleable.LightningView_rightGap, ScreenUtils.dp2px(getContext(), 10f));
		float bottomPadding = typedArray.getDimension(R.styleable.LightningView_bottomPadding, ScreenUtils.dp2px(getContext(), 5f));

		LineViewParams lineParams = new LineViewParams();
		lineParams.xLineCount = xLineNum;
		lineParams.yLineCount = yLineNum;
		lineParams.xLabelTextSize = xLabelTextSize;
		lineParams.yLabelTextSize = yLabelTextSize;
		lineParams.middleTextSize = middleTextSize;
		lineParams.topPad = topPadding;
		lineParams.rightGap = rightGap;
		lineParams.labelGap = labelGap;
		lineParams.bottomPad = bottomPadding;

		LayoutParams allParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		lineView = new AnimLineView(context,lineParams);
		this.setBackgroundColor(Color.parseColor("#FFFFFF"));

		this.addView(lineView,allParams);

		final MiddleRippleView middleRippleView = new MiddleRippleView(context);
		float middleRippleDimen = getResources().getDimension(R.dimen.dimen_8dp);
		// The ripple view and the white dot share this single params object. A margin set later
		// therefore moves both of them.
		final LayoutParams middleParams = new LayoutParams((int)middleRippleDimen,(int)middleRippleDimen);
		middleParams.addRule(CENTER_VERTICAL);
		middleParams.addRule(ALIGN_PARENT_RIGHT);
		//增加中间动画的点
		this.addView(middleRippleView,middleParams);


		// It is added after the ripple view, so it draws on top of it.
		final MiddleWhiteView middleWhiteView = new MiddleWhiteView(context);
		//注意：此处的“中间白点”是画在动画的点的中间处（被覆盖了）
		middleParams.addRule(CENTER_VERTICAL);
		middleParams.addRule(ALIGN_PARENT_RIGHT);
		//增加“中间白点”
		this.addView(middleWhiteView,middleParams);

		middleRippleView.setVisibility(View.GONE);
		middleWhiteView.setVisibility(View.GONE);
		lineView.setOnAnimLineViewVisiableCallBack(new AnimLineView.VisibleCallback() {
			@Override
			public void onVisible(float right) {
				// Subtracting 4 dp, half the 8 dp dot, puts the dot's centre on the newest point.
				middleParams.setMargins(0,0,(int)right
						- ScreenUtils.dp2px(getContext(), 4F),0);
				middleRippleView.setLayoutParams(middleParams);
				middleWhiteView.setLayoutParams(middleParams);
				middleRippleView.setVisibility(View.VISIBLE);
				middleWhiteView.setVisibility(View.VISIBLE);
				// The listener removes itself, so the dots are positioned only on the first
				// layout.
				lineView.clearCallback();
			}
		});
	}

	/**
	 * 增加新值
	 * */
	public void addValue(String newValue) {
		lineView.addValue(newValue);
	}

	/**
	 * 设置类型代码
	 * */
	public void setTypeCode(String code) {
		typeCode = code;
		if(lineView!=null){
			lineView.setTypeCode(typeCode);
		}
	}
}
