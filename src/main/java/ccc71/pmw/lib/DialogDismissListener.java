/*
 * When the schedule dialog closes, it refreshes the activity's status text and then calls
 * setBootEnabled with false.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

/**
 * Refreshes the status once the schedule dialog is closed
 */

final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final ShowDialogClickListener owner;

	DialogDismissListener(ShowDialogClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.activity.updateStatusText();
		pmw_booter_service.setBootEnabled(owner.activity, false);
	}
}
