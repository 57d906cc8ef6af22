/*
 * Closes the owning pmw_main activity when the dialog it is attached to is dismissed, so
 * dismissing the dialog also ends the activity.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

final class FinishOnDismissListener implements DialogInterface.OnDismissListener{
	final pmw_main activity;

	FinishOnDismissListener(pmw_main pmw_main1) {
		this.activity = pmw_main1;
	}

	public final void onDismiss(DialogInterface dialog) {
        activity.finish();
	}
}
