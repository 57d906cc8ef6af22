package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableLayout;

final class BatchUninstallDoneRunnable implements Runnable {
	
	BatchUninstallDoneRunnable(BatchUninstallThread worker) {
		this.worker = worker;
	}
	
	@Override
	public final void run() {
		// Expects at least one app in cachedItems.
		pmw_applist.progressDialog1.setMessage(pmw_applist.cachedItems.get(0).packageName);
		//remove all selected rows from the checked list and clear their highlight
		TableLayout tl = (TableLayout)worker.listener.listener.applist.findViewById(ViewIds.appTable); 
		int childCount = tl.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View v = tl.getChildAt(i);
			if (worker.listener.listener.applist.selectedRows.contains(v) == true) {
				worker.listener.listener.applist.selectedRows.remove(v);
				// Color 0 is transparent, which clears the selection highlight.
				v.setBackgroundColor(0);
			}
		}
		// Also drops checked entries that are no longer children of the table.
		worker.listener.listener.applist.selectedRows.clear();
	}
	
	final BatchUninstallThread worker;
}
