/*
 * Drives periodic status broadcasts to companion packages listed in settings, using one static
 * receiver instance that owns a repeating AlarmManager alarm aimed back at this class. start
 * creates that instance only for a non-blank package list, and stop cancels the alarm and clears
 * it. reschedule compares the current settings against the instance and restarts it when the list
 * or the interval changed. On each alarm, onReceive restarts pmw_service if it is down; otherwise,
 * with the screen on, it calls sendNotifications and, if enabled, ScheduledAutoKillTask. start,
 * stop, reschedule, notifyNow and onReceive touch the instance only while holding lock.
 */
package ccc71.pmw.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.MemoryMonitor;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.Formatter;

public class pmw_notif_scheduler extends BroadcastReceiver {

	private static Object lock = new Object();
	/**
	 * The configured scheduler: onReceive and notifyNow use this object's settings, not the fields
	 * of the object onReceive runs on.
	 */
	private static pmw_notif_scheduler instance = null;
	private AlarmManager alarmManager = null;
	private PendingIntent alarmIntent = null;
	private String packages = null;
	/**
	 * Holds milliseconds once start has run, so a retry count of 5 is stored as 5000.
	 */
	private int intervalSeconds = 0;
	private boolean extraEnabled = false;

	public static String notificationSuffix = ".pmw_notification";
	/**
	 * Built on the first notification and reused by every later call in the process.
	 */
	private static Intent notifIntent;

	static boolean isRunning() {
		return instance != null;
	}

	static void start(Context context) {
		// A blank package list means there is nobody to notify, so no alarm is set.
		if (hasPackages(context)) {
			synchronized (lock) {
				if (instance == null) {
					Log.w("process_monitor_widget",
							"Registering pmw_notif_scheduler");
					instance = new pmw_notif_scheduler();
					Intent pseudoIntent = new Intent(context,
							pmw_notif_scheduler.class);
					instance.alarmIntent = PendingIntent
							.getBroadcast(context, 0, pseudoIntent, 0);
					instance.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					instance.packages = pmw_settings.getNotificationPackages(context);
					instance.intervalSeconds = pmw_settings.getRetryCount(context);
					Log.d("process_monitor_widget", "Scheduling precisely every "
							+ instance.intervalSeconds + " seconds");
					instance.intervalSeconds *= 1000;
					// ELAPSED_REALTIME alarms do not wake the device. Starting at the current
					// elapsed time makes the first broadcast fire right away and then repeat every
					// interval in milliseconds.
					instance.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), instance.intervalSeconds, instance.alarmIntent);
				}
			}
		}
	}

	static void stop() {
		synchronized (lock) {
			if (instance != null) {
				// Cancelling with the same PendingIntent removes the repeating alarm, and clearing
				// instance lets the next start build a fresh one from settings.
				instance.alarmManager.cancel(instance.alarmIntent);
				instance.alarmIntent = null;
				instance.alarmManager = null;
				instance = null;
				Log.w("process_monitor_widget",
						"UNregistered pmw_notif_scheduler");
			}
		}
	}

	public static void reschedule(Context context) {
		synchronized (lock) {
			if (instance != null) {
				// cancel is true when the package list in settings differs from the list the
				// instance was started with.
				boolean cancel = !instance.packages.equals(pmw_settings
						.getNotificationPackages(context));
				if (cancel && instance.packages != null
						&& instance.packages.trim().length() != 0) {
					// Each previously listed package gets a bare broadcast to its
					// .pmw_notification component, with no extras.
					Log.i("process_monitor_widget",
							"Cancelling external notifications");
					String[] packages = instance.packages.split(" ");
					for (String pkg : packages) {
						Intent intent = new Intent();
						intent.setClassName(pkg, pkg + notificationSuffix);
						context.sendBroadcast(intent);
					}
				}

				instance.extraEnabled = pmw_settings.isExtraNotificationEnabled(context);
				instance.packages = pmw_settings.getNotificationPackages(context);
				// The stored interval is in milliseconds, so the setting is multiplied by 1000
				// before comparing; stop takes lock again, which Java's reentrant monitors allow.
				if (instance.intervalSeconds != pmw_settings.getRetryCount(context)*1000 || cancel) {
					instance.intervalSeconds = pmw_settings.getRetryCount(context);
					stop();
				}
			}
		}
		// Runs outside the lock: if the instance survived, start finds it non-null and does
		// nothing; if it was stopped, a new one is built with the current interval and packages.
		start(context);
	}

	public static boolean hasPackages(Context context) {
		String packages = pmw_settings.getNotificationPackages(context);
		return (packages != null && packages.trim().length() != 0);
	}

	public static void notifyNow(Context context) {
		synchronized (lock) {
			if (instance != null) {
				instance.sendNotifications(context);
			}
		}
	}

	private void sendNotifications(Context context) {
		// Without a package list or a context there is nothing to send.
		if (packages == null || context == null)
			return;
		String[] listPackages = packages.split(" ");

		String title = context.getString(StringIds.bF);
		
		Intent intent = new Intent();

		// Common extras for every package: the recording state, the title, an empty text and the
		// popup activity intent as a URI string.
		intent.putExtra("recording",
				pmw_recorder.isRegistered());
		intent.putExtra("title", title);
		intent.putExtra("text", "");
		
		if (notifIntent == null) {
        	notifIntent = new Intent(context, pmw_main_popup.class);
    		notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		final PendingIntent activity = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		intent.putExtra("intent", notifIntent.toURI());

		String text = null;
		Intent baseIntent = new Intent(intent);
		Intent cpuExtras = new Intent();
		// Now send notification to each package
		for (String pkg : listPackages) {
			// Packages are matched by substring in the order cpu, memory, sd, internal, and the
			// first match wins; a package matching none still gets the common extras.
			intent = new Intent(baseIntent);
			Log.i("process_monitor_widget", "Notifying package: " + pkg);
			// CPU
			if (pkg.contains(".cpu.")) {
				// Each package gets a fresh copy of the common intent. The CPU text and extras
				// are computed once per call.
				if (text == null) {
					CpuManager cpuManager = new CpuManager();

					int loadCpu = CpuManager.readCpuUsage();
					int freqCpu = cpuManager.readCurFreq(0);
					int freqMaxCpu = cpuManager.readScalingMaxFreq();
					int tempCpu = cpuManager.readCpuTemp();

					cpuExtras.putExtra("cpu_load", loadCpu);
					cpuExtras.putExtra("cpu_freq", freqCpu);
					cpuExtras.putExtra("cpu_max_freq",
							freqMaxCpu);
					cpuExtras.putExtra("cpu_temp", tempCpu);

					// A reading of 0 counts as unavailable and is left out of the text; all three
					// at 0 gives just CPU. Only the case with all three present formats the
					// temperature through settings; the others append the raw value with a degree
					// sign and C.
					if (freqCpu != 0) {
						if (loadCpu != 0) {
							if (tempCpu != 0) {
								text = "CPU @ "
										+ Formatter.formatFrequency(freqCpu)
										+ " - "
										+ Formatter
												.formatPercentPlain((long) loadCpu)
										+ " - "
										+ pmw_settings.formatTemperature(context,
												(float) tempCpu);
							} else {
								text = "CPU @ "
										+ Formatter.formatFrequency(freqCpu)
										+ " - "
										+ Formatter
												.formatPercentPlain((long) loadCpu);
							}
						} else if (tempCpu != 0) {
							text = "CPU @ " + Formatter.formatFrequency(freqCpu)
									+ " - " + tempCpu + (char) 0x00B0 + "C";
						} else {
							text = "CPU @ " + Formatter.formatFrequency(freqCpu);
						}
					} else {
						if (loadCpu != 0) {
							if (tempCpu != 0) {
								text = "CPU "
										+ Formatter.formatPercentPlain((long) loadCpu)
										+ " - " + tempCpu + (char) 0x00B0 + "C";
							} else {
								text = "CPU "
										+ Formatter.formatPercentPlain((long) loadCpu);
							}
						} else if (tempCpu != 0) {
							text = "CPU " + tempCpu + (char) 0x00B0 + "C";
						} else {
							text = "CPU";
						}
					}

				}
				intent.putExtras(cpuExtras);
				if (text != null)
					intent.putExtra("text", text);
			}
			// Memory
			else if (pkg.contains(".memory.")) {
				// Memory is read fresh for each matching package, and both figures are divided by
				// 1024 before sending.
				MemoryMonitor mMonitor = new MemoryMonitor(context);
				int freeMem = mMonitor.availableMemory / 1024;
				int totalMem = mMonitor.totalMemory / 1024;

				intent.putExtra("mem_free", freeMem);
				intent.putExtra("mem_total", totalMem);

			}
			// SDCARD
			else if (pkg.contains(".sd.")) {
				// SD figures come from static state refreshed by a static call, whereas internal
				// storage below uses the fields of its own instance.
				new StorageAnalyzer();
				StorageAnalyzer.refreshSdStats();

				intent.putExtra("sd_free",
						StorageAnalyzer.sdFreeKb);
				intent.putExtra("sd_total",
						StorageAnalyzer.sdTotalKb);
			}
			else if (pkg.contains(".internal.")) {
				StorageAnalyzer sdMonitor = new StorageAnalyzer();
				sdMonitor.refreshDataStats();

				intent.putExtra("int_free",
						sdMonitor.dataFreeKb);
				intent.putExtra("int_total",
						sdMonitor.dataTotalKb);
			}

			intent.setClassName(pkg, pkg + notificationSuffix);
			// broadcast push only to the specific package
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The alarm also acts as a watchdog: when pmw_service is stopped it is restarted, and this
		// tick sends nothing.
		boolean service = pmw_service.isRunning(context);

		if (!service) {
			Log.w("process_monitor_widget",
					"Service not running - restarting...");
			pmw_service.start(context);
		}
		else if (pmw_watcher.screenOn) {
			synchronized (lock) {
				if (instance != null) {
					instance.sendNotifications(context);
					// extraEnabled is set only in reschedule, so the auto-kill task runs only
					// after a reschedule has turned it on.
					if (instance.extraEnabled) {
						new ScheduledAutoKillTask(this, context).execute(new Void[0]);
					}
				}
			}
		}

	}
}
