// Stand-in for the ad SDK's entry point. init starts AService with PUSH_AD_ALL_WHAT, so the
// service's own code sets up its push schedule; checkUpdate looks for no update.
package com.lanvarix.sdk;

import android.content.Context;
import android.content.Intent;

public class GlobalAgent {
	public static void init(Context context) {
		Intent intent = new Intent(context, AService.class);
		intent.putExtra(AService.SERVICE_WHAT_KEY, AService.PUSH_AD_ALL_WHAT);
		AService.start(context, intent);
	}

	public static void checkUpdate(Context context) {
	}
}
