/*
 * Starts a low-priority backup of the rows selected in pmw_applist and sets flags that mark the
 * easy-apps and backup lists for reload. With exactly one selection, SingleBackupThread backs up
 * applist.selectedApp. Any other count turns the row ids into appList entries and hands them to
 * MultiBackupThread behind a non-cancelable horizontal progress dialog. The dialog is kept in the
 * static pmw_applist.progressDialog1, where SelectionCleanupRunnable later reads it.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

final class BackupSelectedListener implements View.OnClickListener {

	final pmw_applist applist;

	BackupSelectedListener(pmw_applist list) {
		applist = list;
	}

	@Override
	public final void onClick(View view) {
		int numSelected = applist.selectedRows.size();
		// Mark the other lists for reload
		pmw_easy_apps.needsReload = true;
		pmw_backuplist.reloadPending = true;
		if (numSelected == 1) { // Only one app.
			// This path backs up whatever applist.selectedApp holds, not the selected row itself.
			Thread thread = new SingleBackupThread(this);
			// The lowest priority, so the backup yields to the UI.
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		} else {
			ArrayList<ApplicationInfo> selected = new ArrayList<ApplicationInfo>();
			for (int i = 0; i < numSelected; i++) {
				int position = applist.selectedRows.get(i).getId();
				// Row ids are positions in appList. Ids outside its bounds are dropped instead of
				// failing the batch.
				if (position >= 0 && position < applist.appList.size()) {
					selected.add(applist.appList.get(position));
				}
			}
			int numApps = selected.size(); // Invalid selections are skipped.
			// Show a progress dialog.
			pmw_applist.progressDialog1 = new ProgressDialog(applist);
			pmw_applist.progressDialog1.setOwnerActivity(applist);
			pmw_applist.progressDialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pmw_applist.progressDialog1.setTitle(ResourceIds.backup_title);
			pmw_applist.progressDialog1.setMessage(applist.getString(ResourceIds.backup_message));
			pmw_applist.progressDialog1.setCancelable(false);
			pmw_applist.progressDialog1.setIcon(DrawableIds.ic_backup);
			pmw_applist.progressDialog1.setMax(numSelected);
			pmw_applist.progressDialog1.setProgress(0);
			pmw_applist.progressDialog1.show();
			// The message view is looked up after show(), once the dialog's views exist. Two lines
			// with a middle ellipsis keep long text readable.
			TextView textView = (TextView) pmw_applist.progressDialog1.findViewById(android.R.id.message);
			if (textView != null) {
				textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				textView.setLines(2);
			}
			// Start the thread.
			Thread thread = new MultiBackupThread(this, numApps, selected);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}
}
