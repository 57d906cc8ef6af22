// Stand-in for the usage statistics service: it records and sends nothing.
package com.baidu.mobstat;

import android.app.Activity;

public class StatService {
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
