/*
 * Searches for processes to auto-kill off the UI thread for the monitor screen, then refreshes the
 * monitor.
 */
package ccc71.pmw.lib;

import ccc71.utils.android.BackgroundTask;

final class AutoKillTask extends BackgroundTask {
	final KillTaskClickListener listener;

	AutoKillTask(KillTaskClickListener listener) {
		super(-1);
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(final Object... arg0) {
		at_auto_kill_service.findProcessesToKill(listener.monitor);
		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// The refresh is skipped once the activity is finishing, because its views are being torn
		// down.
		if (listener.monitor.isFinishing()==false)  {
			listener.monitor.refreshInBackground(false);
		}
	}
}
