package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;

import java.util.ArrayList;

/**
 * Flips the sort direction of the app table: the entries (a row and the label under it) are put
 * back in reverse order.
 */
final class SortToggleClickListener implements View.OnClickListener {
	final pmw_applist activity;

	SortToggleClickListener(pmw_applist activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		pmw_applist.sortAscending = !pmw_applist.sortAscending;
		TableLayout tb = (TableLayout) activity.findViewById(ViewIds.appTable);
		ArrayList order = new ArrayList();
		for (int k = tb.getChildCount() / 2 - 1; k >= 0; k--)
			order.add(k);
		pmw_applist.sortRowsAsync(activity.uiHandler, tb, order);
	}
}
