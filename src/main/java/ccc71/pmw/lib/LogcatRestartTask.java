/*
 * Stops the log reader on a background thread. It does not start a new one.
 */
package ccc71.pmw.lib;

import ccc71.utils.android.BackgroundTask;

final class LogcatRestartTask extends BackgroundTask {
	final pmw_logcat logcat;

	LogcatRestartTask(final pmw_logcat logcat) {
		this.logcat = logcat;
	}

	@Override
	protected final Object doInBackground(final Object ... params) {
		this.logcat.stopReader();
		return null;
	}
}
