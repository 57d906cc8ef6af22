/*
 * Keeps a single screen on/off receiver registered while any feature needs it. Those features are
 * active widgets, scheduled notification packages, or a nonzero or non-empty setting read by
 * loadSettings. Screen-off and screen-on events update the static screenOn flag read by the widget
 * scheduler, store the state in the settings, and create the off or on task. Each event also
 * restarts pmw_service if it is not running.
 */
package ccc71.pmw.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import ccc71.utils.android.PlatformCompat;

/** Watches for screen on/off */
public class pmw_watcher extends BroadcastReceiver {
	/**
	 * Guards instance, so registration and unregistration do not race.
	 */
	static Object screenLock = new Object();
	private static pmw_watcher instance = null;
	/**
	 * Starts true and is updated on each screen event. The widget scheduler reads it to skip
	 * updates while the screen is off.
	 */
	public static boolean screenOn = true;

	static Object stateLock = new Object();

	static int interval = 0;
	static int savedInterval = 0;
	static String lastMessage = null;
	static boolean optionA = false;
	static boolean optionB = false;

	/** Are we already registered? */
	public static boolean isRegistered() {
		return instance != null;
	}

	/** Register the receiver */
	public static void register(Context context, boolean checkState) {
		// The settings are reloaded before deciding, so a changed setting affects whether the
		// receiver registers.
		loadSettings(context);
		// If nothing needs the receiver, register returns without doing anything. It never
		// unregisters an existing receiver.
		if (pmw_widget.hasActiveWidgets(context) ||
				pmw_notif_scheduler.hasPackages(context) ||
				interval != 0 || optionA || optionB ||
				lastMessage != null) {
			synchronized (screenLock) {
				if (instance == null) {
					IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
					IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
					instance = new pmw_watcher();
					// One receiver instance is registered with two filters. unregister removes it
					// with a single call.
					context.registerReceiver(instance, offFilter);
					context.registerReceiver(instance, onFilter);
					// The current screen state is read directly, because no broadcast arrives for
					// the state at registration.
					screenOn = PlatformCompat.getInstance().isScreenOn(context);

					// Restore the previous state if the screen state changed
					if (checkState && screenOn != pmw_settings.getScreenState(context)) {
						if (screenOn)
							instance.onScreenOn(context);
						else
							instance.onScreenOff(context);
					}
					Log.w("process_monitor_widget","Registered pmw_watcher (screen "+screenOn+")");
				} else {
					Log.i("process_monitor_widget","pmw_watcher already registered, not registering again");
				}
			}
			
		}
	}

	/** Unregister the receiver */
	public static void unregister(Context context) {
		synchronized (screenLock) {
			if (instance != null) {
				try {
					context.unregisterReceiver(instance);
					// instance is cleared only if unregisterReceiver succeeds. After a failure,
					// register will not add a new receiver.
					instance = null;
					Log.w("process_monitor_widget","UNregistered pmw_watcher");
				} catch (Throwable e) {
					Log.e("process_monitor_widget",
							"Could not unregister pmw_watcher", e);
				}
			}
		}
	}

	/**
	 * An empty string setting counts as no value (null). savedInterval is updated only when
	 * interval is nonzero, and its setting falls back to interval when it is 0.
	 */
	public static void loadSettings(Context context) {
		interval = pmw_settings.getMinFreqLimit(context);
		lastMessage = pmw_settings.getGovernorSetting(context);
		if (lastMessage != null && lastMessage.length() == 0)
			lastMessage = null;
		if (interval != 0) {
			savedInterval = pmw_settings.getMaxFreqLimit(context);
			if (savedInterval == 0)
				savedInterval = interval;
		}

		optionA = pmw_settings.isHideAll(context);
		optionB = pmw_settings.isHideOther(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenOn = false;
			onScreenOff(context);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			screenOn = true;
			onScreenOn(context);
		}

		// Every screen event also makes sure pmw_service is running.
		if (!pmw_service.isRunning(context)) {
			Log.w("process_monitor_widget","Service not running - restarting...");
			pmw_service.start(context);
		}
	}

	private void onScreenOn(Context context) {
		// The state is saved before the task is created, so a later register call with checkState
		// sees it.
		pmw_settings.setScreenState(context, true);
		new CpuSettingsRestoreTask(this, context);
	}

	private void onScreenOff(Context context) {
		pmw_settings.setScreenState(context, false);
		new WatcherApplyTask(this, context);
	}
}
