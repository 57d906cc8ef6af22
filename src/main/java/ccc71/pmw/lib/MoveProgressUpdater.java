package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TableLayout;

import ccc71.pmw.backup.AppLocation;

/**
 * Resizes the progress bar to the apps actually queued and clears row highlights. It is posted
 * only when cachedItems is non-empty, so get(0) has an element.
 */
final class MoveProgressUpdater implements Runnable {
	public final void run() {
		int total= this.thread.listener.activity.userMode && (this.location == AppLocation.SD || this.location == AppLocation.User)?
				pmw_applist.cachedItems.size():pmw_applist.cachedItems.size()*3;
		pmw_applist.progressDialog1.setMax(total);
		pmw_applist.progressDialog1.setMessage(pmw_applist.cachedItems.get(0).packageName);
		TableLayout table;
		table =(TableLayout)this.thread.listener.activity.findViewById(ViewIds.appTable);
		final int rows = table.getChildCount();
		int i=0;
		while(i<rows) {
			final View next = table.getChildAt(i);
			if(this.thread.listener.activity.selectedRows.contains(next)) {
				this.thread.listener.activity.selectedRows.remove(next);
				// A background of 0 removes the highlight from the row.
				next.setBackgroundColor(0);
			}
			++i;
		}
		this.thread.listener.activity.selectedRows.clear();
	}

	MoveProgressUpdater(MoveAllThread moveAllThread, AppLocation location) {
		super();
		this.thread = moveAllThread;
		this.location = location;
	}

	final MoveAllThread thread;
	private final AppLocation location;
}
