package com.zm.jinshimall.auxiliary.widget.minute_hour.model;

import java.io.Serializable;

public class MinuteRecord implements Serializable {


	/**
	 * 当前流水股票的币值
	 */
	public double price;
	/**
	 * 当前流水股票的时间点
	 */
	public String time;
	/**
	 * 当前涨跌幅
	 */
	public double changeRatio;
	/**
	 * Filled by MinuteDataLoader after parsing: a running sum of the kept prices and its mean.
	 */
	public double average;
	public double cumulativeSum;//累计

	public double getPrice() {
		double re = 0;
		try {
			re = price;
		} catch (Exception e) {
		}
		return re;
	}

	public String getTime() {
		return time;
	}

	/**
	 * A fraction of the close price, e.g. 102 against a close of 100 gives 0.02, not 2.
	 */
	public double getChangeRatio() {
		return changeRatio;
	}
}
