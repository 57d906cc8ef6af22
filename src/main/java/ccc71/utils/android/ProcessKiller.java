package ccc71.utils.android;

import android.app.ActivityManager;

import ccc71.utils.SdkVersion;

/**
 * Base class to call the platform specific implementation of a process-killing method.
 *
 * Also it holds the {@code ActivityManager}.
 */
public abstract class ProcessKiller {
	/** Instance of the right implementation of ProcessKiller. */
	private static ProcessKiller instance = null;
	/** Reference to the android system {@code ActivityManager}. */
	protected ActivityManager activityManager = null;

	/**
	 * Constructor which assigns the {@code ActivityManager}
	 *
	 * @param activityManager An instance of {@code ActivityManager}
	 */
	public ProcessKiller(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	/**
	 * Returns an instance of the right implementation, creating new instance if necessary.
	 *
	 * @param activityManager An instance of {@code ActivityManager}
	 * @return An instance of {@code ProcessKiller}
	 */
	public static ProcessKiller getInstance(final ActivityManager activityManager) {
		// The first call fixes both the implementation and its ActivityManager. Later calls return
		// that instance and ignore their argument.
		if (instance != null) {
			return instance;
		}
		// SDK 8 is the first level with killBackgroundProcesses; older systems use restartPackage.
		if (SdkVersion.isSdkAtLeast(8)) {
			instance = new ModernProcessKiller(activityManager);
		} else {
			instance = new LegacyProcessKiller(activityManager);
		}
		return instance;
	}

	/**
	 * Base method for killing processes.
	 *
	 * @param packageName Name of the package to kill.
	 * @return Whether it was possible to kill the process in this way or not.
	 */
	public abstract boolean killPackage(final String packageName);
}
