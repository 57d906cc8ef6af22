package ccc71.utils.android;

import android.app.ActivityManager;

/**
 * {@code ProcessKiller} implementation with use of
 * {@code ActivityManager#restartPackage(String)}.
 *
 * @see ProcessKiller
 */
public final class LegacyProcessKiller extends ProcessKiller {
	/**
	 * @see ProcessKiller#ProcessKiller(ActivityManager)
	 */
	public LegacyProcessKiller(ActivityManager activityManager) {
		super(activityManager);
	}

	/**
	 * restartPackage is deprecated. Any failure while calling it is returned as false.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final boolean killPackage(final String packageName) {
		try {
			activityManager.restartPackage(packageName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
