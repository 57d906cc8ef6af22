/*
 * Takes one recording sample on a background thread, then updates the UI. Under pmw_recorder.lock
 * it refreshes the recorder's monitor and records a sample. If samples remain, it saves and
 * continues; if none remain, it restarts through saveInBackground or unregisters. On the main
 * thread it refreshes the monitor and process screens while the screen is on and, if recording
 * ended, stops the service and refreshes the notification and widgets.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.util.Log;

import ccc71.utils.android.BackgroundTask;

final class SnapshotTask extends BackgroundTask {
	private final Context context;
	/**
	 * Set in the background step and read in onProgressUpdate; it is true only when the last
	 * sample ended without a restart.
	 */
	boolean stopped = false;
	final pmw_recorder recorder;

	SnapshotTask(pmw_recorder r, Context c) {
		recorder = r;
		context = c;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return takeSnapshot();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// While the screen is off the UI refresh is skipped, but the stop handling below still
		// runs.
		if (pmw_watcher.screenOn == true) {
			// refresh pmw_monitor only if screenOn
			pmw_monitor.refreshAll();    					
			
			//now refresh pmw_process
			pmw_process.updateGraphIfActive();
		}

		if (stopped) {
			pmw_recorder_service.stop(context);
			pmw_notif_scheduler.notifyNow(context);
			pmw_widget.updateWidgets(context);
		}

		super.onProgressUpdate(values);
	}

	private Void takeSnapshot() {    			
		synchronized(pmw_recorder.lock) {
			// With no recorder instance nothing is sampled, but progress is still published.
			if (pmw_recorder.instance != null) {
				Log.w("process_monitor_widget", "Taking snapshot...");
				//snapshot
				if (!pmw_recorder.instance.exactAlarm) {
					// exactAlarm chooses the data source: refreshFromProc when set,
					// refreshProcesses otherwise.
					pmw_recorder.instance.monitor.refreshProcesses(pmw_recorder.instance.recordWifi, false, false);
				} else {
					pmw_recorder.instance.monitor.refreshFromProc(pmw_recorder.instance.recordWifi, false);
				}
				pmw_recorder.recordSample(pmw_recorder.instance.monitor);
				Log.w("process_monitor_widget", "Snapshot completed...");
				// Zero or below marks this as the final sample.
				if (pmw_recorder.instance.remainingSamples <= 0) {
					//final snapshot
					if (pmw_settings.isRestartEnabled(context)) {
						Log.w("process_monitor_widget", "Finished recording, restarting");
						pmw_recorder.instance.saveInBackground();
					} else {
						Log.w("process_monitor_widget", "Finished recording");
						pmw_recorder.unregister();
						stopped = true;
					}																				
				} else {
					//next snapshot
					pmw_recorder.instance.saveRecording(context, false);					    				
				}
			}
		}

		publishProgress(new Void[0]);
		return null;
	}
}
