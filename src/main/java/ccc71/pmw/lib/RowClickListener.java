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
		Class<TextView> tc = TextView.class;
		// A click on the label below a row is mapped to the row at index - 1.
		if (tc.isInstance(v) == true) v = tl.getChildAt(index - 1); //convert position to TableRow
		//select element
		if (applist.multiSelect == false) {
			// not in multiselect
			int checkedSize = applist.checkedElements.size();
			for (int i = 0; i < checkedSize; i++) {
				View v2 = applist.checkedElements.get(i);
				index = tl.indexOfChild(v2);
				// Child index / 2 gives the row number. Even rows get the alternate color and odd
				// rows none, so index 4 gives row 2 and the alternate color.
				index = index / 2;
				if (index % 2 == 0) v2.setBackgroundColor(pmw_settings.getAltRowColor(applist));
				else v2.setBackgroundColor(0);
			}
			applist.checkedElements.clear();
			applist.checkedElements.add(v);
			applist.selectedRow = v;
			v.setBackgroundColor(pmw_applist.selectedColor);
		} else {
			//is in multiselect - multiple selected applications
			if (applist.checkedElements.contains(v) == true) {
				applist.checkedElements.remove(v);
				// index is the clicked child's index, so the label at 5 and the row at 4 both give
				// row 2.
				index = index / 2;
				if (index % 2 == 0) v.setBackgroundColor(pmw_settings.getAltRowColor(applist));
				else v.setBackgroundColor(0);
			} else {
				applist.checkedElements.add(v);
				v.setBackgroundColor(pmw_applist.selectedColor);
			}
			// selectedRow is set only when exactly one row is checked.
			if (applist.checkedElements.size() == 1) applist.selectedRow = applist.checkedElements.get(0);
			else applist.selectedRow = null;
		}
		if (applist.selectedRow != null) {
			int id = applist.selectedRow.getId();
			// The row id is bounds-checked before it is used as an index into installedApps.
			if (applist.installedApps != null && id >= 0 && id < applist.installedApps.size()) {
				applist.selectedInfo = applist.installedApps.get(id);
			} else applist.selectedInfo = null;
		} else applist.selectedInfo = null;
		// With a selection the icon loads asynchronously. Otherwise ShowAppListRunnable is posted.
		if (applist.selectedInfo != null) {
			final AppIconLoadTask iconLoadTask = new AppIconLoadTask(this, applist.selectedInfo);
			iconLoadTask.execute(new Void[0]);
		} else applist.uiHandler.post(new ShowAppListRunnable(this));
	}
	
	final pmw_applist applist;
}
