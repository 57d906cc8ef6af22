/*
 * Removes the shown process from the monitor's process list, then closes the activity.
 */
package ccc71.pmw.lib;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	final pmw_process activity;

	ExitClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		pmw_monitor.getProcessList(activity).excludeProcess(activity.processInfo);
		activity.finish();
	}
}
