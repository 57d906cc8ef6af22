/*
 * Releases the recorder on a background thread, then refreshes the notification and widgets on the
 * main thread and logs the change.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.util.Log;

import ccc71.utils.android.BackgroundTask;

final class RecorderUnregisterTask extends BackgroundTask {
	private final pmw_recorder recorder;
	private final Context context;

	RecorderUnregisterTask(pmw_recorder r, Context c) {
		recorder = r;
		context = c;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		recorder.release();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);								
		// These run only after release() has returned, since onPostExecute follows doInBackground.
		pmw_notif_scheduler.notifyNow(context);
		pmw_widget.updateWidgets(context);
		Log.w("process_monitor_widget", "UNregistered pmw_recorder");
	}
}
