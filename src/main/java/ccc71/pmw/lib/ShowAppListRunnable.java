/*
 * Calls enableButtons with false, and with true only when more than one row is selected.
 */
package ccc71.pmw.lib;

final class ShowAppListRunnable implements Runnable {
	final RowClickListener parent;

	ShowAppListRunnable(RowClickListener parent) {
         this.parent = parent;
	}

	public final void run() {
		pmw_applist.enableButtons(parent.applist, false, parent.applist.selectedRows
						.size() > 1);
	}
}
