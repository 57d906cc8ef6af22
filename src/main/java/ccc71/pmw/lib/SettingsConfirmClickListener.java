/*
 * Shows a yes/no dialog whose message depends on whether the shown process is a system process.
 * Yes goes to SettingsConfirmDialogListener, and No only dismisses the dialog.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.pmw.process.ProcessMonitor;

/**
 * Asks for confirmation before backing the package up and uninstalling it.
 */
final class SettingsConfirmClickListener implements android.view.View.OnClickListener {
	final pmw_process activity;

	SettingsConfirmClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(activity)
			.setMessage(ProcessMonitor.isSystemProcess(activity.processInfo) ? StringIds.confirmSystemToggle : StringIds.confirmToggle)
			.setPositiveButton(android.R.string.yes, new SettingsConfirmDialogListener(this))
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
