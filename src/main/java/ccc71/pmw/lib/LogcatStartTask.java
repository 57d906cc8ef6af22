/*
 * Stops the log reader off the UI thread, which LogcatToggleListener uses for the pause state.
 */
package ccc71.pmw.lib;

import ccc71.utils.android.BackgroundTask;

final class LogcatStartTask extends BackgroundTask {
	final LogcatToggleListener	owner;

	LogcatStartTask(final LogcatToggleListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(final Object ... params) {
		this.owner.logcat.stopReader();
		return null;
	}
}
