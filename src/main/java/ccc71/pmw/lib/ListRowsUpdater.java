/*
 * Runs on the UI thread to rebuild the table in the sorted order AppListLoader computed. It shades
 * every other row, writes the app names, and shows zero size for apps that have no data directory.
 * If the activity is paused, it clears activity.loader instead.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

final class ListRowsUpdater implements Runnable {
	public final void run() {
		if (!this.loader.activity.paused) {
			this.table.removeAllViews();
			int i = this.rows.size();
			int l = 0;
			// Re-checks the pause flag for each row, so a pause can leave the table partly filled.
			while (l < i && !this.loader.activity.paused) {
				TableRow tr = (TableRow) this.rows.get(l);
				// Detaches the row in case it still has a parent, so addView does not fail.
				this.table.removeView(tr);
				this.table.addView(tr);
				// Shades rows 0, 2, 4 and so on.
				if (l % 2 == 0) {
					tr.setBackgroundColor(this.rowColor);
				}
				String app = (String) this.names.get(l);
				View v = tr.getChildAt(pmw_applist.sortByName);
				if (v instanceof TextView) {
					TextView tv = (TextView) v;
					// A null or blank name keeps the row's existing text.
					if (app != null && !app.trim().equals("")) {
						tv.setText(app);
					}
				}
				l++;
			}
			int j = this.dataViews.size();
			for (int k = 0; k < j; k++) {
				((TextView) this.dataViews.get(k)).setText(Formatter.formatSizeDecimal(0));
			}
			return;
		}
		this.loader.activity.loader = null;
	}

	ListRowsUpdater(AppListLoader appListLoader, TableLayout table, List rows, int rowColor, List names, ArrayList dataViews) {
		this.loader = appListLoader;
		this.table = table;
		this.rows = rows;
		this.rowColor = rowColor;
		this.names = names;
		this.dataViews = dataViews;
	}

	private final TableLayout table;
	private final List rows;
	private final int rowColor;
	final AppListLoader loader;
	private final List names;
	private final ArrayList dataViews;
}
