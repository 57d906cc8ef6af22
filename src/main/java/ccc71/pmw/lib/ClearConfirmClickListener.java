/*
 * Shows a yes/no dialog before clearing the shown app's data; only Yes goes on, through
 * ClearConfirmDialogListener.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

final class ClearConfirmClickListener implements android.view.View.OnClickListener {
	final pmw_process activity;

	ClearConfirmClickListener(pmw_process owner) {
		activity = owner;
	}
	
	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(activity)
			.setMessage(StringIds.confirmClearData)
			.setPositiveButton(android.R.string.yes, new ClearConfirmDialogListener(this))
			.setNegativeButton(android.R.string.no, null)
			.show();
	}
	
}
