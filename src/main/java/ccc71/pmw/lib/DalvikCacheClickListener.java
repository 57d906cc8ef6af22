/*
 * On click, it starts a DalvikCacheTask, which clears the dalvik cache in the background and then
 * shows a toast.
 */
package ccc71.pmw.lib;

import android.view.View;

/**
 * Starts clearing the dalvik cache
 */
final class DalvikCacheClickListener implements View.OnClickListener {
	final pmw_easy_apps activity;

	DalvikCacheClickListener(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DalvikCacheTask task = new DalvikCacheTask(this);
		task.execute(new Void[0]);
	}
}
