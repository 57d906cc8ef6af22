package ccc71.utils.android;

import android.app.ActivityManager;

/**
 * {@code ProcessKiller} implementation with use of
 * {@code ActivityManager#killBackgroundProcesses(String)}.
 *
 * @see ProcessKiller
 */
public final class ModernProcessKiller extends ProcessKiller {
	/**
	 * @see ProcessKiller#ProcessKiller(ActivityManager)
	 */
	public ModernProcessKiller(ActivityManager activityManager) {
		super(activityManager);
	}

	@Override
	public final boolean killPackage(final String packageName) {
		// Any exception, such as a SecurityException when the required permission is missing, is
		// returned as false, not thrown.
		try {
			activityManager.killBackgroundProcesses(packageName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
