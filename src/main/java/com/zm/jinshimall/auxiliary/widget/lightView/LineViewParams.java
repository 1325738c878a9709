/*
 * Has no defaults or checks; every field stays zero until whoever builds it assigns a value.
 */
package com.zm.jinshimall.auxiliary.widget.lightView;

/**
 * 闪电图的网格和文字参数，由 LightningView 读出 xml 属性后交给 AnimLineView
 */
public class LineViewParams {
	public int xLineCount;
	public int yLineCount;
	public float xLabelTextSize;
	public float yLabelTextSize;
	public float middleTextSize;
	public float topPad;
	public float rightGap;
	public float labelGap;
	public float bottomPad;
}
