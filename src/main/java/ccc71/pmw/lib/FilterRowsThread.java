/*
 * Walks the app table off the UI thread. For each TableRow it decides whether the current filter
 * hides the row, then posts a RowVisibilityUpdater to the list's UI handler to apply that
 * decision.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import ccc71.pmw.backup.PackageOps;

final class FilterRowsThread extends Thread {
	final FilterClickListener owner;
	/**
	 * Counts the visible rows for striping. The posted updaters advance it on the UI thread, not
	 * this loop.
	 */
	int rowIndex;
	private final String names[] ;
	
	FilterRowsThread(FilterClickListener filterclicklistener,
			String as[]) {
		owner = filterclicklistener;
		rowIndex = 0;
		names = as;
	}

	@Override
	public final void run() {
		super.run();
		TableLayout tablelayout = (TableLayout) owner.backupList.findViewById(ViewIds.app_table);
		int childCount = tablelayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = tablelayout.getChildAt(i);
			
			if (view instanceof TableRow) {
				// The row's view id is used as its index into names, so every row id must be a
				// valid index.
				int j = view.getId();
				
				boolean flag;
				// A name under PackageOps.systemAppPath marks a system app. A null name counts as
				// a user app.
				if (names[j] != null
						&& names[j].startsWith(PackageOps.systemAppPath))
					flag = true;
				else
					flag = false;
				boolean flag1;
				// The row is hidden under the System filter if the app is not a system app, and
				// under the User filter if it is one. All hides nothing.
				if (owner.backupList.filter == AppFilter.System
						&& !flag || owner.backupList.filter == AppFilter.User
						&& flag)
					flag1 = true;
				else
					flag1 = false;
				owner.backupList.uiHandler
				.post(new RowVisibilityUpdater(this, view,
						flag1, tablelayout));
				
			}
		}

	}

}
