/*
 * Shows a short toast per message: what equal to 0 shows the done text, and any other value shows
 * the failed text.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows a toast for the result of an operation
 */

final class ToastHandler extends Handler {
	final pmw_easy_apps activity;

	ToastHandler(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 0) {
			Toast.makeText(activity, activity.getString(ResourceIds.statusFailedText), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, activity.getString(ResourceIds.statusDoneText), Toast.LENGTH_SHORT).show();
		}

	}
}
