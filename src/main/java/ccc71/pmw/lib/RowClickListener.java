/*
 * Handles a tap on an app row or on the label below it, updating the highlight and selectedRows,
 * then selectedApp. In single-select mode the tapped row replaces the whole selection; in
 * multiselect mode the tap toggles it. A selected app starts an AppIconLoadTask; otherwise
 * ShowAppListRunnable is posted to uiHandler.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

final class RowClickListener implements View.OnClickListener {
	
	RowClickListener(pmw_applist pmw_applist) {
		applist = pmw_applist;
	}
	
	@Override
	public final void onClick(View v) {
		if (v == null) return;
		TableLayout tl = (TableLayout)v.getParent();
		if (tl == null) return;
		int index = tl.indexOfChild(v);
		// Each label sits right after its row in the table, so index - 1 turns a label click into
		// its row.
		if (v instanceof TextView) v = tl.getChildAt(index - 1); //convert position to TableRow
		//select element
		if (applist.toggleState == false) {
			// not in multiselect
			int checkedSize = applist.selectedRows.size();
			for (int i = 0; i < checkedSize; i++) {
				View v2 = applist.selectedRows.get(i);
				index = tl.indexOfChild(v2);
				index = index / 2;
				// Child index / 2 is the app position. Even positions get the stripe color and odd
				// ones none; for example, child 6 is position 3 and clears to 0.
				if (index % 2 == 0) v2.setBackgroundColor(pmw_settings.getRowColor(applist));
				else v2.setBackgroundColor(0);
			}
			applist.selectedRows.clear();
			applist.selectedRows.add(v);
			applist.selectedView = v;
			v.setBackgroundColor(pmw_applist.selectedColor);
		} else {
			//is in multiselect - multiple selected applications
			if (applist.selectedRows.contains(v) == true) {
				applist.selectedRows.remove(v);
				index = index / 2;
				if (index % 2 == 0) v.setBackgroundColor(pmw_settings.getRowColor(applist));
				else v.setBackgroundColor(0);
			} else {
				applist.selectedRows.add(v);
				v.setBackgroundColor(pmw_applist.selectedColor);
			}
			// selectedView is set only when exactly one row is checked.
			if (applist.selectedRows.size() == 1) applist.selectedView = applist.selectedRows.get(0);
			else applist.selectedView = null;
		}
		if (applist.selectedView != null) {
			int id = applist.selectedView.getId();
			// The row id is bounds-checked before it is used as an index into appList.
			if (applist.appList != null && id >= 0 && id < applist.appList.size()) {
				applist.selectedApp = applist.appList.get(id);
			} else applist.selectedApp = null;
		} else applist.selectedApp = null;
		if (applist.selectedApp != null) {
			final AppIconLoadTask iconLoadTask = new AppIconLoadTask(this, applist.selectedApp);
			iconLoadTask.execute(new Void[0]);
		} else applist.uiHandler.post(new ShowAppListRunnable(this));
	}
	
	final pmw_applist applist;
}
