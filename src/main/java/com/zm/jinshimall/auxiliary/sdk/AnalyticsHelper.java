/*
 * Wraps Umeng analytics: initAnalytics starts the SDK in normal scenario mode and turns on
 * uncaught-exception capture, and onResume and onPause pass each activity's lifecycle on for
 * session tracking.
 */
package com.zm.jinshimall.auxiliary.sdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟统计
 */
public class AnalyticsHelper {
	public  static void initAnalytics(Context context){
		UMConfigure.init(context,1, null);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

		MobclickAgent.setCatchUncaughtExceptions(true);
	}

	public static void onResume(Context activity){
		MobclickAgent.onResume(activity);
	}
	public static void onPause(Context activity){
		MobclickAgent.onPause(activity);
	}
}
