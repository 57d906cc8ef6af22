/*
 * Refreshes widgets on a repeating alarm while any widget is active. register creates a single
 * receiver instance holding the AlarmManager and PendingIntent. unregister cancels the alarm and
 * clears it. reschedule re-reads the settings, tears the schedule down when widgets are gone or
 * the rate changed, and registers again. Each alarm broadcast starts a WidgetSchedulerTask, but
 * only while pmw_watcher reports the screen as on.
 */
package ccc71.pmw.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/** Schedules widget refreshes */
public class pmw_widget_scheduler extends BroadcastReceiver {
	/**
	 * Guards instance across register and unregister.
	 */
	private static Object lock = new Object();
	private AlarmManager alarmManager = null;
	private PendingIntent pendingIntent = null;
	boolean preciseAlarms = false;
	private int intervalSeconds = 0;
	static pmw_widget_scheduler instance = null;

	static boolean isRegistered() {
		return instance != null;
	}

	static void register(Context context) {
		// Without active widgets nothing is scheduled.
		if (pmw_widget.hasActiveWidgets(context) == false)
			return;

		synchronized (lock) {
			if (instance == null) {
				Log.w("process_monitor_widget","Registering pmw_widget_scheduler");
				instance = new pmw_widget_scheduler();
				Intent startIntent = new Intent(context, pmw_widget_scheduler.class);
				// The PendingIntent targets this receiver's class, so each alarm is delivered to
				// onReceive.
				instance.pendingIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);
				instance.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				instance.preciseAlarms = pmw_settings.isPreciseAlarms(context);
				instance.intervalSeconds = pmw_settings.getRefreshRate(context);
				Log.d("process_monitor_widget","Scheduling precisely every " + instance.intervalSeconds + " seconds");

				// The setting is in seconds, and this field holds milliseconds from here on: 30
				// becomes 30000.
				instance.intervalSeconds *= 1000;
				// The first alarm fires immediately. ELAPSED_REALTIME alarms do not wake the
				// device.
				instance.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), instance.intervalSeconds, instance.pendingIntent);
			}
		}
	}

	static void unregister() {
		synchronized (lock) {
			if (instance != null) {
				// The alarm is cancelled with the same PendingIntent, which stops future
				// refreshes.
				instance.alarmManager.cancel(instance.pendingIntent);
				instance.pendingIntent = null;
				instance.alarmManager = null;
				instance = null;
				Log.w("process_monitor_widget","UNregistered pmw_widget_scheduler");
			}
		}
	}

	/**
	 * Reschedule the widget
	 */
	public static void reschedule(Context context) {
		if (instance != null) {
			instance.preciseAlarms = pmw_settings.isPreciseAlarms(context);
			// The stored value is in milliseconds, so the setting is scaled by 1000 before the
			// comparison. An unchanged rate keeps the existing alarm.
			if (pmw_widget.hasActiveWidgets(context) == false ||
					instance.intervalSeconds != pmw_settings.getRefreshRate(context) * 1000) {
				unregister();
			}
		}
		// register returns early when an instance still exists or no widgets are active. So this
		// call schedules only after a teardown, or when nothing was registered.
		register(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// only update widgets if the screen is on
		if (pmw_watcher.screenOn) {
			WidgetSchedulerTask task = new WidgetSchedulerTask(this, context);
			task.execute();
		}

	}
}
