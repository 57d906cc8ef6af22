/*
 * Opens the share options list for pmw_backuplist. The index of the chosen item becomes the mode
 * of the ShareArchiveTask started by ShareChoiceListener.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.pmw.process.ShellCommand;

final class ShowShareDialogListener implements
		android.view.View.OnClickListener {
	final pmw_backuplist backupList;

	ShowShareDialogListener(pmw_backuplist pmw_backuplist1) {
		backupList = pmw_backuplist1;
	}

	@Override
	public final void onClick(View view) {
		String as[] = backupList.getResources().getStringArray(
				ArrayIds.shareOptions);
		
		String as1[];
		// Without su only full backup (index 0) and apk only (index 1) are offered. These indices
		// must keep matching ShareArchiveTask's modes.
		if (!ShellCommand.suAvailable) {
			as1 = new String[2];
			as1[0] = backupList.getString(
					StringIds.shareFullBackup);
			as1[1] = backupList.getString(
					StringIds.shareApkOnly);
		} else {
			as1 = as;
		}
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				backupList);
		builder.setItems(as1, new ShareChoiceListener(this)).show();
	}
}
