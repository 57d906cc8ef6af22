/*
 * Background task for the auto-kill service. It finds processes to kill off the UI thread, then
 * shows the result and stops the service on completion.
 */
package ccc71.pmw.lib;

import android.content.Context;

import java.util.ArrayList;

import ccc71.utils.android.BackgroundTask;

final class ProcessListTask extends BackgroundTask {
	final at_auto_kill_service service;
	private final Context context;
	ArrayList processes;
	int count;

	ProcessListTask(at_auto_kill_service service, Context context) {
		super(-1);
		this.service = service;
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		processes = at_auto_kill_service.findProcessesToKill(context);
		// The count is taken as soon as the list is built, so the result report uses that same
		// size.
		count = processes.size();
		return null;
	}

	@SuppressWarnings("unchecked")		
	@Override
	protected final void onPostExecute(Object e) {
		super.onPostExecute(e);

		at_auto_kill_service.showKillResult(context, count, processes, at_auto_kill_service.notifyUser);
		// The service is stopped only after the result has been shown.
		at_auto_kill_service.stop(context);
	}
}
