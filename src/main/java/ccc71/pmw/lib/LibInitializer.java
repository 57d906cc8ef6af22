/*
 * Shares the init state between InitTask and its callers and starts the background init. The work
 * is done once, by whichever InitTask first takes the lock.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.os.Handler;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.ChangelogDialog;

public final class LibInitializer {

	/**
	 * Set to true by InitTask as the last step of a complete setup.
	 */
	public static boolean	initialized = false;
	static Object	lock        = new Object();
	static boolean	initStarted = false;

	/**
	 * Shows the changelog and starts a new InitTask on every call, even after init is done. In
	 * that case the task finds initialized set and only signals the handler.
	 */
	static boolean initAsync(final Context context, final Handler handler) {
		ChangelogDialog.showChangelog(context);

		// reports the state from before this call, the init itself runs in the background
		boolean ret = initialized;

		InitTask task = new InitTask(context, handler);
		task.execute();
		
		return ret;
	}
	
	static void initHelper() {
		new ShellCommand();
	}

	/**
	 * Writes the same enabled flag for each of six named tools with ShellCommand.writeFileAsync.
	 */
	public static void setToolsEnabled(Context context, boolean enabled) {
    	ShellCommand.writeFileAsync(context, "lastmod", enabled);
    	ShellCommand.writeFileAsync(context, "cp", enabled);
    	ShellCommand.writeFileAsync(context, "du", enabled);
    	ShellCommand.writeFileAsync(context, "chown", enabled);
		ShellCommand.writeFileAsync(context, "sysctl", enabled);
		ShellCommand.writeFileAsync(context, "dexopt-wrapper", enabled);
   	}
	
}
