package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.PackageOps;

/**
 * Backs the package up and uninstalls it once the user confirms. The results are reported to the
 * activity's resultHandler.
 */
final class SettingsConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final SettingsConfirmClickListener parent;

	SettingsConfirmDialogListener(SettingsConfirmClickListener sccl) {
		parent = sccl;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The last argument passes the user's confirm setting on as the with-data flag.
		PackageOps.backupPackageByName(parent.activity, parent.activity.resultHandler, parent.activity.processInfo.packageName, pmw_settings.isConfirmEnabled(parent.activity));
	}
}
