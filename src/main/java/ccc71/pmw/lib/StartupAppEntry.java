/*
 * Holds one boot-receiving package, filled by LoadAppsTask and kept in activity.startupApps;
 * checkBox is set once its table row is drawn.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

final class StartupAppEntry {
	public ApplicationInfo appInfo;
	public Drawable icon;
	public String label;
	public String packageName;
	public String activityName;
	public boolean disabled;
	public boolean highlighted;
	public CheckBox checkBox;
	final pmw_startup_apps owner;
	
	private StartupAppEntry(pmw_startup_apps pmwStartupApps) {
        this.owner = pmwStartupApps;
	}

	/**
	 * The byte argument is ignored.
	 */
	StartupAppEntry(pmw_startup_apps pmwStartupApps, byte unused) {
		this(pmwStartupApps);
	}
}
