/*
 * Runs the action confirmed in the enable/disable dialog, reporting to the activity's
 * messageHandler.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

import ccc71.pmw.backup.PackageOps;

final class ContextMenuDialogListener implements android.content.DialogInterface.OnClickListener {
	final ProcessMenuClickListener parent;
	private final boolean enable;

	ContextMenuDialogListener(ProcessMenuClickListener cmcl, boolean enableFlag) {
		parent = cmcl;
		enable = enableFlag;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// enable comes from ProcessMenuClickListener and is true when the package is already
		// frozen, so Yes unfreezes it; otherwise Yes freezes it.
		if (enable) {
			PackageOps.unfreezePackage(parent.activity, parent.activity.processInfo.packageName, null, parent.activity.messageHandler);
		} else {
			PackageOps.freezePackage(parent.activity, parent.activity.processInfo.packageName, null, parent.activity.messageHandler);
		}
	}
}
