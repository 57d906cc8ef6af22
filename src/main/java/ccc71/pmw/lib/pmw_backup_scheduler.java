/*
 * Keeps a single wakeup alarm for the scheduled backup. register arms it for the profile's next
 * run time, and unregister cancels it and then calls register, so it reschedules from the current
 * settings. onReceive launches the backup activity and arms the following run. Every alarm uses
 * the same broadcast intent and request code 0, so each set or cancel replaces or removes the one
 * pending alarm.
 */
package ccc71.pmw.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import ccc71.pmw.process.Schedule;

public class pmw_backup_scheduler extends BroadcastReceiver
{
	/**
	 * Serializes register and unregister within the process; onReceive arms its alarm without
	 * taking it.
	 */
	private static Object lock = new Object();
	public static void unregister(Context context)
	{
		synchronized (lock) {
			Intent i = new Intent(context, pmw_backup_scheduler.class);
			PendingIntent p = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager amgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

			amgr.cancel(p);
			Log.w("process_monitor_widget","UNregistered pmw_backup_scheduler");
		}
		// Runs outside the lock, so another caller can interleave between the cancel and the
		// re-arm.
		register(context);
	}
	public static void register(Context context)
	{
		Schedule settings = pmw_settings.getProfile(context);
		// A disabled profile leaves no alarm armed.
		if (!settings.isDisabled()) {
			synchronized (lock) {
				Intent i = new Intent(context, pmw_backup_scheduler.class);
				PendingIntent p = PendingIntent.getBroadcast(context, 0, i, 0);
				AlarmManager amgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				amgr.set(AlarmManager.RTC_WAKEUP, settings.computeNextRun().getTime(), p);
				Log.w("process_monitor_widget","Registered pmw_backup_scheduler @ " + settings.getNextRunText());
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("process_monitor_widget", "Starting backup activity!");

		Schedule localSettings = pmw_settings.getProfile(context);

		if (!localSettings.isDisabled()) {
			Intent activity = new Intent(context, pmw_backup_activity.class);
			// A receiver has no activity task of its own, so the launch needs
			// FLAG_ACTIVITY_NEW_TASK.
			activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activity);

			// Blocks the receiver for one second after the launch, before the next run time is
			// computed and armed.
			SystemClock.sleep(1000L);

			Intent i = new Intent(context, pmw_backup_scheduler.class);
			PendingIntent p = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager amgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			amgr.set(AlarmManager.RTC_WAKEUP, localSettings.computeNextRun().getTime(), p);
			Log.w("process_monitor_widget","Registered new pmw_backup_scheduler @ " + localSettings.getNextRunText());
		}
	}
}
