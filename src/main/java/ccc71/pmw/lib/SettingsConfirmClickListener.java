package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.pmw.data.ProcessManager;

/**
 * Asks for confirmation before changing the package's enabled state.
 */
final class SettingsConfirmClickListener implements android.view.View.OnClickListener {
	final pmw_process activity;

	SettingsConfirmClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(activity)
			.setMessage(ProcessManager.isSystemProcess(activity.process) ? StringIds.confirmSystemToggle : StringIds.confirmToggle)
			.setPositiveButton(android.R.string.yes, new SettingsConfirmDialogListener(this))
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
}
