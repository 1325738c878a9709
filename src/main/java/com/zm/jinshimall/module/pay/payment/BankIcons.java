/*
 * Maps a bank name to its icon resource and falls back to a default icon for any name that has no
 * icon.
 */
package com.zm.jinshimall.module.pay.payment;

import com.zm.jinshimall.R;

import java.util.HashMap;
import java.util.Map;

public class BankIcons {

	/**
	 * 缓存的银行名称到图标的映射
	 */
	private static Map<String, Integer> iconCache;

	/**
	 * 人民币银行的名称数组
	 */
	private static String[] bankNames = {"北京银行", "北京银行", "长沙银行", "成都银行", "重庆银行",
			"大连银行", "广州银行", "中国工商银行", "光大银行", "广发银行", "哈尔滨银行", "杭州银行", "汉口银行",
			"恒丰银行", "华夏银行", "江苏银行", "中国建设银行", "吉林银行", "民生银行", "南京银行", "宁波银行",
			"农业银行", "平安银行", "交通银行", "上海银行", "上海农商银行", "苏州银行", "天津银行", "兴业银行",
			"邮储银行", "招商银行", "浙商银行", "中国银行", "中信银行", "台州银行", "浦发银行", "东莞银行"};

	/**
	 * 有图标的银行名称数组，与图标数组一一对应
	 */
	private static String[] iconBankNames = {"中国农业银行", "中国建设银行", "兴业银行",
			"工商银行", "中国银行", "交通银行", "上海浦东发展银行", "中国邮政储蓄银行", "光大银行", "中信银行",
			"平安银行", "上海银行"};

	/**
	 * 人民币银行的图标数组
	 */
	private static int[] iconResIds = {R.mipmap.bank_nongye,
			R.mipmap.bank_jianshe, R.mipmap.bank_xingye, R.mipmap.bank_gongshang,
			R.mipmap.bank_zhongguo, R.mipmap.bank_jiaotong,
			R.mipmap.pufayinhang, R.mipmap.bank_youzheng,
			R.mipmap.bank_guangda, R.mipmap.bank_zhongxin, R.mipmap.bank_pingan,
			R.mipmap.bank_shanghai};

	/**
	 * Builds the map lazily by pairing iconBankNames and iconResIds by index, so the two arrays
	 * must stay the same length and in the same order. The map is rebuilt whenever it is null or
	 * empty.
	 */
	private static void initIconCache() {
		if ((iconCache == null) || (iconCache.size() == 0)) {
			iconCache = new HashMap<>();
			for (int i = 0; i < iconBankNames.length; i++) {
				iconCache.put(iconBankNames[i], iconResIds[i]);
			}
		}
	}

	public static int getBankIcon(String bankName) {
		initIconCache();
		// Lookup is exact, so a name must match an entry of iconBankNames character for character;
		// a null or unknown name gets the default icon.
		return iconCache.get(bankName) != null ? iconCache.get(bankName) : R.mipmap.moren;
	}
}
