package ccc71.pmw.lib;

import android.app.ActivityManager;
import android.content.Intent;
import android.util.Log;

/**
 * Start pmw_logcat activity, to show messages associated to a process.
 */
final class LogcatLaunchRunnable implements Runnable {
	
	/** The thread that waited for the process to run. */
	final ProcessKillerThread killer;
	
	/** The process information for the process found running. */
	private final ActivityManager.RunningAppProcessInfo processInfo;
	
	LogcatLaunchRunnable(ProcessKillerThread processKillerThread, ActivityManager.RunningAppProcessInfo processInfo) {
		killer = processKillerThread;
		this.processInfo = processInfo;
	}

	public final void run() {
		try {
			Intent intent = new Intent();
			intent.setClassName(killer.killListener.applist.getPackageName(), killer.killListener.applist.getPackageName() + ".pmw_logcat");
			// The pid is passed as a String, so the receiving activity must read it as a string
			// extra.
			intent.putExtra("ccc71.pmw.pid", String.valueOf(processInfo.pid));
			// Required because the context may not be running in an activity task when this runs.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			killer.killListener.applist.startActivity(intent);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to start log activity: " + e.getMessage());
		}
	}
}
