package com.zm.jinshimall.auxiliary.config;

/**
 * enum of channel types\通道类型的枚举
 * 
 */
public enum ChannelType {
	AG(501, ""),

	CT(601, ""),

	SB(910, ""),


	/**
	 * 未知\未知
	 */
	UNKOWN(0, "");

	/**
	 * int value of channel type code\通道类型代码int值
	 */
	public int code;

	/**
	 * String value of channel type description\通道类型描述String值
	 */
	public String description;

	ChannelType(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public static ChannelType fromCode(int code) {
		for (ChannelType t : ChannelType.values()) {
			if (t.code == code) {
				return t;
			}
		}
		return UNKOWN;
	}
}
