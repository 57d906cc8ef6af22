/*
 * Singleton Handler that drives the monitor's periodic tick. register creates it only while a
 * pmw_monitor exists and posts tickTask at once. unregister removes the pending tick and clears
 * the instance. Reads and writes of instance are guarded by lock, and remainingSeconds and
 * intervalSeconds hold milliseconds.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public final class MonitorHandler extends Handler
{
	static Object lock = new Object();
	static MonitorHandler instance = null;

	Context context;
	/**
	 * Starts at 25 * 60 = 1500; TickTask lowers it by 1000 on each tick and hands off to
	 * TickThread once it reaches 500 or less.
	 */
	int remainingSeconds = 25 * 60;
	int intervalSeconds = 0;
	
	static Runnable updateTask = new ProcessListRefreshTask();
	static Runnable tickTask = new TickTask();

	public static int getIntervalSeconds() {
		// intervalSeconds stores minutes times 1000, so this returns the minutes setting: 5
		// minutes is stored as 5000 and returned as 5. With no instance the result is 10.
		if (instance != null) return instance.intervalSeconds / 1000;
		return 10;
	}
	
	static void register(Context context) {
		synchronized(lock) {
			if (pmw_monitor.instance != null) {
				if (instance == null) {
					Log.w("process_monitor_widget", "Registering pmw_monitor_handler");
					instance = new MonitorHandler();
					instance.intervalSeconds = pmw_settings.getIntervalMinutes(context) * 1000;
					instance.context = context;
					
					//setup periodic task
					Log.d("process_monitor_widget", "Scheduling every " + instance.intervalSeconds + " seconds");
					// A delay of 0 runs the first tick as soon as the looper gets to it; each
					// later tick is posted by TickTask or TickThread.
					instance.postDelayed(tickTask, 0);
				} else {
					Log.i("process_monitor_widget", "pmw_monitor_handler already registered, not registering again");
				}
			}
		}
	}
	
	static void unregister() {
		synchronized(lock) {
			if (instance != null) {
				// Removing the pending tickTask breaks the self-posting tick chain before the
				// instance is dropped.
				instance.removeCallbacks(tickTask);
				instance = null;
				Log.w("process_monitor_widget", "UNregistered pmw_monitor_handler");
			}
		}
	}
}
