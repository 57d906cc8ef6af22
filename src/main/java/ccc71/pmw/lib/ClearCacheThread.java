/*
 * Runs the cache cleaner script with the activity's statusHandler, then creates a ShellCommand
 * that deletes the contents of each app's cache folder under /data/data. Both steps run in that
 * order on this thread.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.CacheCleanerScript;
import ccc71.pmw.process.ShellCommand;

/**
 * Runs the cache cleaner and removes the app cache folders
 */

final class ClearCacheThread extends Thread {
	final ClearCacheClickListener owner;
	private final CacheCleanerScript cleaner;

	ClearCacheThread(ClearCacheClickListener owner, CacheCleanerScript cleaner) {
		this.owner = owner;
		this.cleaner = cleaner;
	}

	@Override
	public final void run() {
		super.run();
		cleaner.runScript(owner.activity.statusHandler);
		@SuppressWarnings("unused")
		ShellCommand script2 = new ShellCommand("rm -r /data/data/*/cache/*", null, true, null, 
				false, true);
	}
}
