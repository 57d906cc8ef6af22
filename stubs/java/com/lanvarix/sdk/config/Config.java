// Stand-in for the ad SDK's settings: values kept in SharedPreferences. Nothing comes from a
// server, so intervals default to 0 (AService clamps them), the daily window to 0000-2359,
// the "first" flags to true and the times and index to 0.
package com.lanvarix.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {
	private static final String PREFS = "lanvarix_sdk_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static long getLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	private static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	private static boolean getFlag(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	private static void putFlag(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setPopADState(Context context, boolean state) {
		putFlag(context, "pop_ad_state", state);
	}

	public static int getPushAdIndex(Context context) {
		return prefs(context).getInt("push_ad_index", 0);
	}

	public static void setPushAdIndex(Context context, int index) {
		prefs(context).edit().putInt("push_ad_index", index).commit();
	}

	public static long getNextPushADTime(Context context) {
		return getLong(context, "next_push_ad_time");
	}

	public static void setNextPushADTime(Context context, long time) {
		putLong(context, "next_push_ad_time", time);
	}

	public static long getNextPushADInfoTime(Context context) {
		return getLong(context, "next_push_ad_info_time");
	}

	public static void setNextPushADInfoTime(Context context, long time) {
		putLong(context, "next_push_ad_info_time", time);
	}

	public static long getNextPopADTime(Context context) {
		return getLong(context, "next_pop_ad_time");
	}

	public static void setNextPopADTime(Context context, long time) {
		putLong(context, "next_pop_ad_time", time);
	}

	public static long getNextPopADInfoTime(Context context) {
		return getLong(context, "next_pop_ad_info_time");
	}

	public static void setNextPopADInfoTime(Context context, long time) {
		putLong(context, "next_pop_ad_info_time", time);
	}

	public static long getPushInterval(Context context) {
		return getLong(context, "push_interval");
	}

	public static long getPopInterval(Context context) {
		return getLong(context, "pop_interval");
	}

	public static long getAdInfoTimeInterval(Context context) {
		return getLong(context, "push_ad_info_interval");
	}

	public static long getPopAdInfoTimeInterval(Context context) {
		return getLong(context, "pop_ad_info_interval");
	}

	public static long getFirstPushIntervalTime(Context context) {
		return getLong(context, "first_push_interval");
	}

	public static String getStartPushTime(Context context) {
		return prefs(context).getString("start_push_time", "0000");
	}

	public static String getEndPushTime(Context context) {
		return prefs(context).getString("end_push_time", "2359");
	}

	public static String getStartPopTime(Context context) {
		return prefs(context).getString("start_pop_time", "0000");
	}

	public static String getEndPopTime(Context context) {
		return prefs(context).getString("end_pop_time", "2359");
	}

	public static boolean hasFirstPush(Context context) {
		return getFlag(context, "first_push");
	}

	public static void setHasFirstPush(Context context, boolean first) {
		putFlag(context, "first_push", first);
	}

	public static boolean hasFirstRunPushAd(Context context) {
		return getFlag(context, "first_run_push_ad");
	}

	public static void setHasFirstRunPushAd(Context context, boolean first) {
		putFlag(context, "first_run_push_ad", first);
	}

	public static boolean hasFirstRunPopAd(Context context) {
		return getFlag(context, "first_run_pop_ad");
	}

	public static void setHasFirstRunPopAd(Context context, boolean first) {
		putFlag(context, "first_run_pop_ad", first);
	}
}
