/*
 * Kills the process bound to a row when the row is clicked. It then refreshes the monitor in the
 * background unless the activity is finishing.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.process.ProcessInfo;

final class ItemClickListener implements View.OnClickListener {
	final pmw_monitor monitor;
	private final ProcessInfo process;

	ItemClickListener(pmw_monitor monitor, ProcessInfo process) {
		this.monitor = monitor;
		this.process = process;
	}

	@Override
	public void onClick(View arg0) {
		pmw_monitor.processMonitor.killProcess(process);
		if (monitor.isFinishing()==false)  {
			monitor.refreshInBackground(false);
		}
	}
}
