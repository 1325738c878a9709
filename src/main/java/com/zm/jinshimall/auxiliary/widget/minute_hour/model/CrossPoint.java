package com.zm.jinshimall.auxiliary.widget.minute_hour.model;

/**
 * Holds one crosshair position for CrossView: chart coordinates, plus price, change-rate and time
 * labels.
 */
public class CrossPoint {
	public float pointX;//时间X值
	public float pointY;//价格Y值
	public String priceLabel;//价格字符值
	public double rate;//涨跌幅度
	public String timeLabel;

	public CrossPoint(float pointX, float pointY) {
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public String getTimeLabel() {
		return timeLabel;
	}
}
