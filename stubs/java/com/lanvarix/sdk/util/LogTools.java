// Stand-in for the ad SDK's logger: it writes to the Android log, only when debug is on.
package com.lanvarix.sdk.util;

import android.util.Log;

public class LogTools {
	private static boolean debug = false;

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void v(String tag, String message) {
		if (debug) {
			Log.v(tag, message);
		}
	}
}
