package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.backup.ScriptParams;

/**
 * After a failed backup, uninstalls the same app without a backup when the user accepts the dialog.
 */
final class BackupConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final ProcessOperationResultHandler handler;
	private final ScriptParams result;

	BackupConfirmDialogListener(ProcessOperationResultHandler handler, ScriptParams r) {
		this.handler = handler;
		result = r;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The outcome goes back to the activity's resultHandler.
		PackageOps.backupPackage(handler.activity, result.appInfo, handler.activity.resultHandler, false);								
	}
}
