/*
 * Launches the selected app through its package launch intent, then starts a low-priority
 * ProcessKillerThread that waits for the app's process and opens its log. A failed launch is
 * logged and returns, so no watcher thread starts.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

final class LaunchAndKillListener implements View.OnClickListener {

	final pmw_applist applist;

	LaunchAndKillListener(pmw_applist list) {
		applist = list;
	}

	public final void onClick(View view) {
		if (applist.selectedApp != null) {
			try {
				Intent intent = applist.packageManager.getLaunchIntentForPackage(applist.selectedApp.packageName);
				applist.startActivity(intent);
			} catch (Exception e) {
				Log.e("process_monitor_widget", "Could not launch package " + applist.selectedApp.packageName);
				return;
			}
		}
		// new Handler() binds to the calling UI thread's looper, so LogcatLaunchRunnable later
		// runs there.
		Thread thread = new ProcessKillerThread(this, applist.selectedApp, new Handler());
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
