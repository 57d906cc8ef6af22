/*
 * Handles Yes in the clear-data dialog by clearing data for the package of the process that the
 * parent listener's activity shows.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.PackageOps;

final class ClearConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
	final ClearConfirmClickListener parent;

	ClearConfirmDialogListener(ClearConfirmClickListener ccl) {
		parent = ccl;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PackageOps.clearAppDataByName(parent.activity, parent.activity.processInfo.packageName);
	}
}
