package ccc71.pmw.lib;

final class ShowAppListRunnable implements Runnable {
	final RowClickListener parent;

	ShowAppListRunnable(RowClickListener parent) {
         this.parent = parent;
	}

	/**
	 * The second argument is true only when more than one row is selected.
	 */
	public final void run() {
		parent.activity
				.displayApplistOptions(false, parent.activity.selectedRows
						.size() > 1);
	}
}
