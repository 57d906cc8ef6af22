/*
 * On click, it builds a CacheCleanerScript for the activity and runs it on a new low-priority
 * ClearCacheThread, so the click returns at once.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.backup.CacheCleanerScript;

/**
 * Starts a thread to clear the cache
 */
final class ClearCacheClickListener implements View.OnClickListener {
	final pmw_easy_apps activity;

	ClearCacheClickListener(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		CacheCleanerScript script = new CacheCleanerScript(activity);
		Thread thread = new ClearCacheThread(this, script);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

}
