/*
 * Share dialog item handler that starts a ShareArchiveTask, using the picked item index as its
 * mode.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;

final class ShareChoiceListener implements
		android.content.DialogInterface.OnClickListener {
	final ShowShareDialogListener showListener;

	ShareChoiceListener(ShowShareDialogListener showdialoglistener) {
		showListener = showdialoglistener;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		(new ShareArchiveTask(this, i)).execute(new Void[0]);
	}
}
