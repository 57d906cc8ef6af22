/*
 * Long-clicking a process row toggles that process between excluded and included. It then
 * refreshes the monitor unless it is finishing.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;

final class ItemLongClickListener implements View.OnLongClickListener {
	final pmw_monitor monitor;
	private final ProcessInfo process;

	ItemLongClickListener(pmw_monitor monitor, ProcessInfo process) {
		this.monitor = monitor;
		this.process = process;
	}

	@Override
	public boolean onLongClick(View arg0) {
		if (ProcessMonitor.isExcluded(process.processName))
			pmw_monitor.processMonitor.includeProcess(process);
		else
			pmw_monitor.processMonitor.excludeProcess(process);

		if (monitor.isFinishing()==false)  {
			monitor.refreshInBackground(false);
		}

		// Returning false reports the long click to the framework as not consumed.
		return false;
	}
}
