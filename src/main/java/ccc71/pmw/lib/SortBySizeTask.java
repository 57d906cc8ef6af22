/*
 * Computes row indexes for the table using the sortByType mode on a background thread, then passes
 * them to sortRowsAsync with the UI handler to reorder the rows.
 */
package ccc71.pmw.lib;

import android.widget.TableLayout;

import ccc71.utils.android.BackgroundTask;

final class SortBySizeTask extends BackgroundTask {
	final pmw_applist activity;
	private final TableLayout layout;

	SortBySizeTask(pmw_applist pmw_applist1, TableLayout tableLayout) {
		activity = pmw_applist1;
		layout = tableLayout;
	}

	@Override
	protected final Object doInBackground(Object[] arrayOfObject) {
		pmw_applist.sortRowsAsync(activity.uiHandler,
				layout,
				pmw_applist.sortedRowIndexes(layout,
						pmw_applist.sortByType));	
		return null;
	}
}
