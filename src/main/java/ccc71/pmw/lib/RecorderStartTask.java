/*
 * Starts a recording's side work on a background thread. It requests battery history for the named
 * recording when battery recording is on and SettingCache is not enabled, then confirms the start
 * with an optional toast on the main thread.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.widget.Toast;

import ccc71.utils.SettingCache;
import ccc71.utils.android.BackgroundTask;

final class RecorderStartTask extends BackgroundTask {
	private final Context context;
	private final String name;
	private final long durationMillis;
	private final int count;
	private final boolean showToast;
	final pmw_recorder recorder;

	RecorderStartTask(pmw_recorder r, Context c, String build, long millis, int interval, boolean confirm) {
		recorder = r;
		context = c;
		name = build;
		durationMillis = millis;
		count = interval;
		showToast = confirm;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		//dump battery history
		if (recorder.recordBattery && !SettingCache.isEnabled(context)) {
			// The duration goes in as whole seconds with truncation; for example, 90500 ms gives
			// 90.
			recorder.requestBatteryHistory(context, name, (int)(durationMillis/1000), count);
		}
		// Publishing progress moves the toast onto the main thread, though there is nothing to
		// report.
		publishProgress(new Void[0]);
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (showToast)
			Toast.makeText(context, context.getResources().getString(StringIds.recordingStarted) + " " + name, Toast.LENGTH_SHORT).show();
	}
}
