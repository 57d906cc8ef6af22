/*
 * Filters the log to the process picked from a dialog list and closes the dialog after one tap.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;

final class ProcessChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final pmw_logcat	logcat;
	private final ProcessMonitor	processes;

	ProcessChoiceListener(final pmw_logcat logcat, final ProcessMonitor processes) {
		super();
		this.logcat = logcat;
		this.processes = processes;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		// which indexes the monitor's list, so the dialog must list processes in the same order.
		ProcessInfo pi = this.processes.get(which);
		pmw_logcat.clearLogView(this.logcat);
		
		// The filter is the pid plus ")", so pid 1234 gives "1234)".
		this.logcat.filterText = pi.pid+")";
		this.logcat.applyFilter();
		dialog.dismiss();
	}
}
