/*
 * Shows a recording-stopped toast with the given message appended, if enabled. The background step
 * only publishes progress, so that the toast is made in onProgressUpdate on the main thread.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

final class RecorderStoppedTask extends BackgroundTask {
	private final Context context;
	private final String message;
	private final boolean showToast;
	final pmw_recorder recorder;

	RecorderStoppedTask(pmw_recorder r, boolean confirm, Context c, String toast) {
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
		if (showToast) {
			// The stored context is used for the string lookup and the toast.
			Toast.makeText(context, context.getResources().getString(StringIds.recordingStopped) + " " + message, Toast.LENGTH_SHORT).show();    		
		}
	}
}
