// Stand-in for the ad SDK's pop-up ad watcher: it watches nothing and shows nothing, so it is
// never running.
package com.lanvarix.sdk;

import android.content.Context;

public class PopADInvestigationTask {
	public PopADInvestigationTask(Context context) {
	}

	public void start() {
	}

	public boolean isRun() {
		return false;
	}

	public void interrupt() {
	}
}
