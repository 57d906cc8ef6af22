/*
 * Does the library's one-time setup on a background thread, then sends message 0 to an optional
 * handler. The work runs under LibInitializer.lock and is skipped once LibInitializer.initialized
 * is true, so running several tasks does the setup once. The initialized flag is set only as the
 * last step. If any step throws, it stays false and a later task runs the whole setup again.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class InitTask extends BackgroundTask {
	private final Context	context;
	private final Handler	handler;

	InitTask(final Context context, final Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return initializeOnce();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		// With a null handler, nobody is told when the task has finished.
		if (this.handler != null)
			this.handler.sendEmptyMessage(0);
	}

	private Void initializeOnce() {
		synchronized (LibInitializer.lock) {
			// The test and the final set happen under the same lock, so two tasks started close
			// together cannot both run the setup.
			if (LibInitializer.initialized == false) {
				Log.w("process_monitor_widget", "Running init once...");

				LibInitializer.initHelper();
				
				// Only with su, and only if this system app file exists. One script remounts
				// /system read-write, deletes the file and remounts it read-only.
				if (ShellCommand.suAvailable && new File("/system/app/STSystem.apk").exists()) {
					StringBuilder script = new StringBuilder();
					script.append("mount -o remount,rw /system\n");
					script.append("rm /system/app/STSystem.apk\n");
					script.append("mount -o remount,ro /system\n");
					new ShellCommand(script.toString(), null, true, null, false, true);
				}
				
				// Writes each helper tool with the flag off. See setToolsEnabled.
				LibInitializer.setToolsEnabled(context, false);
				
				// The return values of these four probes are not used here.
				CpuManager.isFreqControlSupported();
				CpuManager.hasTempSensor();
				CpuManager.hasCpuFreqStats();
				CpuManager.isVoltageControlSupported();

				new ReadAheadTuner();
				new IoSchedulerTuner();

				LibInitializer.initialized = true;
			} 
		}
		return null;
	}

}
