package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.PackageOps;

/**
 * Runs the enabled-state change once the user confirms. The result is reported to the activity's
 * resultHandler.
 */
final class SettingsConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final SettingsConfirmClickListener parent;

	SettingsConfirmDialogListener(SettingsConfirmClickListener sccl) {
		parent = sccl;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The last argument passes the user's confirm setting on to setEnabledState.
		PackageOps.setEnabledState(parent.activity, parent.activity.resultHandler, parent.activity.process.packageName, pmw_settings.isConfirmEnabled(parent.activity));
	}
}
