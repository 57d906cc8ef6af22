// Stand-in for the ad SDK's pop-up ad request: it fetches nothing, so no ad comes.
package com.lanvarix.sdk;

import android.content.Context;

public class RequestPopAdInfoTask {
	public RequestPopAdInfoTask(Context context) {
	}

	public void start() {
	}
}
