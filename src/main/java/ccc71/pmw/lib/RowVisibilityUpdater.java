/*
 * Runs on the UI thread to show or hide one table row and the TextView right after it. Visible
 * pairs are striped by the rowIndex shared through the FilterRowsThread.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

final class RowVisibilityUpdater implements Runnable {
	final FilterRowsThread thread;

	private final View row;
	private final boolean hide;
	private final TableLayout layout;
	
	RowVisibilityUpdater(FilterRowsThread filterrowsthread, View view,
			boolean flag, TableLayout tablelayout) {
		thread = filterrowsthread;
		row = view;
		hide = flag;
		layout = tablelayout;
	}

	@Override
	public final void run() {
		// Resetting first means a hidden row keeps no stale stripe.
		row.setBackgroundColor(0);
		if (hide) {
			row.setVisibility(View.GONE);
		} else {
			row.setVisibility(View.VISIBLE);
			// An even rowIndex gets stripeColor. Hidden rows do not advance the count, so the
			// visible rows alternate striped, plain, striped even across gaps.
			if (thread.rowIndex % 2 == 0) {
				row.setBackgroundColor(thread.owner.backupList.stripeColor);
			} else {
				row.setBackgroundColor(0);
			}
		}
		int i = layout.indexOfChild(row);
		// For the last child, getChildAt(i + 1) returns null, which instanceof rejects.
		if (i < layout.getChildCount()) {
			View view = layout.getChildAt(i + 1);
			// Only a following TextView is treated as part of the row, and it gets the same
			// visibility and stripe.
			if (view instanceof TextView) {
				if (hide) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					if (thread.rowIndex % 2 == 0) {
						view.setBackgroundColor(thread.owner.backupList.stripeColor);
					} else {
						view.setBackgroundColor(0);
					}
				}
			}
		}
		if (hide) {
			return;
		} else {
			// Only a visible row advances the count, after both views are styled.
			thread.rowIndex++;
			return;
		}
	}
}
