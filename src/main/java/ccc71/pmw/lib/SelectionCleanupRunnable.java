/*
 * Runs on the UI thread after MultiBackupThread finishes. It shows the first cached package name
 * in the progress dialog, clears the background of every table row still in selectedRows, and then
 * empties selectedRows.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TableLayout;

final class SelectionCleanupRunnable implements Runnable {

	final MultiBackupThread task;

	SelectionCleanupRunnable(MultiBackupThread task) {
		this.task = task;
	}

	@Override
	public final void run() {
		pmw_applist.progressDialog1.setMessage(pmw_applist.cachedItems.get(0).packageName);
		TableLayout tableLayout = (TableLayout) this.task.listener.applist.findViewById(ViewIds.appTable);
		int nbViews = tableLayout.getChildCount();
		for (int i = 0; i < nbViews; i++) {
			View child = tableLayout.getChildAt(i);
			if (this.task.listener.applist.selectedRows.contains(child)) {
				this.task.listener.applist.selectedRows.remove(child);
				child.setBackgroundColor(0);
			}
		}
		this.task.listener.applist.selectedRows.clear();
	}
}
