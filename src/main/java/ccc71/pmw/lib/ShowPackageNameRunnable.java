/*
 * Runs on the UI thread after CollectAppsThread and puts the first collected package name in the
 * shared progress dialog.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * Shows the first package name in the progress dialog
 */
final class ShowPackageNameRunnable implements Runnable {
	final CollectAppsThread owner;
	private final ArrayList packages;

	ShowPackageNameRunnable(CollectAppsThread owner, ArrayList apps) {
		this.owner = owner;
		packages = apps;
	}

	@Override
	public final void run() {
		if (owner.owner.activity.isFinishing()) {
			return;
		}

		// When no apps were collected there is nothing to show.
		if (packages.size() == 0) {
			return;
		}

		try {
			pmw_easy_apps.progressDialog.setMessage(((ApplicationInfo) packages.get(0)).packageName);
		} catch (Exception ex) {
		}
	}
}
