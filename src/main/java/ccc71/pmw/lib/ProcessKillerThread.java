/*
 * Watcher started after an app launch. It polls the running app processes for one whose name
 * equals the app's package name, and on a match it posts LogcatLaunchRunnable to the given handler
 * to open that process's log.
 */
package ccc71.pmw.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;

final class ProcessKillerThread extends Thread {

	final LaunchAndKillListener killListener;
	private final ApplicationInfo appInfo;
	private final Handler handler;

	ProcessKillerThread(LaunchAndKillListener launchAndKillListener, ApplicationInfo appInfo, Handler handler) {
		killListener = launchAndKillListener;
		this.appInfo = appInfo;
		this.handler = handler;
	}

	public final void run() {
		super.run();
		ActivityManager activityManager = (ActivityManager) this.killListener.applist.getSystemService(Context.ACTIVITY_SERVICE);
		// Poll up to 10 times for the launched process, then open its log.
		int i = 10;
		while (i > 0) {
			List processList = activityManager.getRunningAppProcesses();
			int nbProcesses = processList != null ? processList.size() : 0;
			for (int j = 0; j < nbProcesses; j++) {
				ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) processList.get(j);
				if (processInfo.processName.equals(this.appInfo.packageName)) {
					this.handler.post(new LogcatLaunchRunnable(this, processInfo));
					// Setting i to 0 ends the loop after the i-- below, though the 500 ms sleep
					// still runs once more. With no match, the 10 polls take about 5 seconds.
					i = 0;
					break;
				}
			}
			i--;
			SystemClock.sleep(500);
		}
	}
}
