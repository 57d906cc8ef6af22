/*
 * Deletes the files in /data/dalvik-cache through a ShellCommand on the background thread, then
 * shows a long toast on the UI thread.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

/**
 * Removes the dalvik cache and reports it with a toast
 */
final class DalvikCacheTask extends BackgroundTask {
	final DalvikCacheClickListener owner;

	DalvikCacheTask(DalvikCacheClickListener owner) {
		this.owner = owner;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		@SuppressWarnings("unused")
		ShellCommand script2 = new ShellCommand("rm /data/dalvik-cache/*", 
				null, true, null, false, true);
		// The empty progress call only serves to reach onProgressUpdate on the UI thread. The
		// toast follows without any check of the command's result.
		publishProgress(new Void[0]);
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		Toast.makeText(owner.activity,
				owner.activity.getString(ResourceIds.dalvikCacheClearedText),
				Toast.LENGTH_LONG).show();
	}
}
