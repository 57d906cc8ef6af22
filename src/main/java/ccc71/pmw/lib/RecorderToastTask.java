/*
 * Shows a recording notice toast followed by the given text, when showToast is set. The background
 * step only publishes progress, so that the toast is made in onProgressUpdate on the main thread.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

final class RecorderToastTask extends BackgroundTask {
	private final String message;
	private final Context context;
	private final boolean showToast;
	final pmw_recorder recorder;

	RecorderToastTask(pmw_recorder r, boolean confirm, Context c, String toast) {
		recorder = r;
		showToast = confirm;
		context = c;
		message = toast;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		publishProgress(new Void[0]);
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (showToast)
			Toast.makeText(context, context.getResources().getString(StringIds.recordingNotice) + " " + message, Toast.LENGTH_SHORT).show();
	}
}
