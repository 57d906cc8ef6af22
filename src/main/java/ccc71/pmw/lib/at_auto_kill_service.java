/*
 * Service plus static helpers for killing background processes. start keeps one shared intent and
 * starts the service, and each start command runs a ProcessListTask on BackgroundTask's thread
 * pool. findProcessesToKill picks candidates and kills them, and showKillResult reports the
 * outcome and then schedules a widget update.
 */
package ccc71.pmw.lib;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;

public class at_auto_kill_service extends Service {

	/**
	 * Processes remembered from the last user-initiated kill; it stays null until the first one.
	 */
	private static ArrayList killedProcesses = null;
	/**
	 * Overwritten from isAutokill on every start call.
	 */
	static boolean notifyUser;
	public static Intent serviceIntent = null;

	public static void start(Context context, boolean isAutokill) {
		if (serviceIntent == null) {
			Intent withStartupListener = new Intent(context.getApplicationContext(), at_auto_kill_service.class);
			// Kept so that stop uses the same intent; stop clears it, so the next start builds a
			// new one.
			serviceIntent = withStartupListener;
		}
		notifyUser = isAutokill;
		context.getApplicationContext().startService(serviceIntent);
	}

	public static void stop(Context context) {
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
			serviceIntent = null;
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		new ProcessListTask(this, context).executeOnExecutor(BackgroundTask.threadPoolExecutor, new Void[0]);
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	public static void showKillResult(Context context, int result, ArrayList runningProcesses, boolean userInitiated) {
		try {
			if (result == 1) {
				Toast.makeText(context, context.getString(ResourceIds.process_killed), Toast.LENGTH_SHORT).show();
			} else {
				// Any count other than 1 is toasted, except a zero result from a user-initiated
				// call. For example, a result of 3 shows the plural message with 3.
				if (!userInitiated || (result != 0)) {
					Toast.makeText(context, String.format(context.getString(ResourceIds.processes_killed), result), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.w("process_monitor_widget", "Can't show toast message - probably running without UI!");
		}
		// Remember a new set of killed processes, otherwise open the task manager
		if (userInitiated) {
			// A non-empty list that differs from the remembered set becomes the new set; only its
			// first result entries are stored. The same set again, or an empty list, opens the
			// pmw_monitor activity instead.
			if (runningProcesses.size() != 0 && ((killedProcesses == null) || !killedProcesses.containsAll(runningProcesses) || !runningProcesses.containsAll(killedProcesses))) {
				killedProcesses = new ArrayList();
				for (int i = 0; i < result; i++) {
					ProcessInfo processInfo = (ProcessInfo) runningProcesses.get(i);
					killedProcesses.add(processInfo);
				}
			} else {
				try {
					Intent intent = new Intent();
					intent.setClassName(context.getPackageName(), context.getPackageName() + ".pmw_monitor");
					// NEW_TASK is required when starting an activity from a non-activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
					context.startActivity(intent);
				} catch (Exception e) {
					Log.e("process_monitor_widget", "Error launching task manager:" + e.getMessage());
				}
			}
		}
		pmw_widget.scheduleUpdate(context);
	}

	/** Find a list of processes to kill, kill them and return them. */
	public static ArrayList findProcessesToKill(Context context) {
		ArrayList toKill = new ArrayList(); // A list of processes to kill.
		ProcessMonitor pm = new ProcessMonitor(context);
		pm.listProcesses();
		
		Log.d("process_monitor_widget", "Checking " + pm.size() + " processes...");
		
		for (ProcessInfo processInfo : pm) {
			// Ignore foreground processes.
			if (processInfo.appProcessInfo != null && (processInfo.appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
				continue;
			}
			// Ignore excluded processes.
			if (ProcessMonitor.isExcluded(processInfo.processName)) {
				continue;
			}
			// An unknown process is classified once. A kernel process is added to the exclusions,
			// a system process is skipped only for this pass, and any other becomes known and is a
			// candidate.
			if (!ProcessMonitor.isKnownApp(processInfo.processName)) {
				// Create a process information for the application.
				ProcessMonitor.fillProcessInfo(context, processInfo);
				
				if (processInfo.isKernel) {
					pm.excludeProcess(processInfo);
					continue;
				}
				if (processInfo.isSystem) {
					continue;
				}
				pm.addKnownProcess(processInfo);
			}

			toKill.add(processInfo);
		}
		// An empty list is returned as is; otherwise every candidate is killed and the same list
		// is returned.
		int toKillCount = toKill.size();
		if (toKillCount == 0) {
			return toKill;
		}
		Log.w("process_monitor_widget", "Killing " + toKillCount + " processes...");
		for (int i = 0; i < toKillCount; ++i) {
			pm.killProcess((ProcessInfo) toKill.get(i));
		}
		return toKill;
	}
}
