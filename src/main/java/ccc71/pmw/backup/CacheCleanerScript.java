/*
 * Gives a BackupJob a shell script that deletes .apk and .tmp files from /cache and
 * /data/dalvik-cache, plus the init.d path the script is stored under.
 */
package ccc71.pmw.backup;

import android.content.Context;
import android.util.Log;

public final class CacheCleanerScript extends BackupJob {

	public CacheCleanerScript(Context c) {
		super(c);
	}

	@Override
	protected final String buildScript() {
		String script = null;
		try {
			// The inherited header comes first, ahead of the rm lines.
			script = SCRIPT_HEADER;
			script += "rm -r /cache/*.apk\n";
			script += "rm -r /cache/*.tmp\n";
			script += "rm -r /data/dalvik-cache/*.apk\n";
			script += "rm -r /data/dalvik-cache/*.tmp\n";
		} catch (Exception ex) {
			Log.e("process_monitor_widget", "Failed to read source script: " + ex);
			script = null;
		}
		return script;
	}
	
	/**
	 * Location of our cache cleaner script
	 */
	@Override
	protected final String getLabel() {
		return "/system/etc/init.d/99pmwcachecleaner";
	}

}
