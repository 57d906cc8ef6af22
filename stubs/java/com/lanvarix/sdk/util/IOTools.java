// Stand-in for the ad SDK's log writer: it writes to the Android log, only when debug is on.
package com.lanvarix.sdk.util;

import android.util.Log;

public class IOTools {
	private static boolean debug = false;

	public static void setDebug(boolean on) {
		debug = on;
	}

	public static void wirteLog(String message) {
		if (debug) {
			Log.d("IOTools", message);
		}
	}
}
