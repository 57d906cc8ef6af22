// Stand-in for the ad SDK's push ad request: it fetches nothing, so no ad comes.
package com.lanvarix.sdk;

import android.content.Context;

public class RequestPushAdInfoTask {
	public RequestPushAdInfoTask(Context context) {
	}

	public void start() {
	}
}
