/*
 * Backs up the collected apps off the UI thread. firstList (chosen user apps, then installed
 * tweaks) is passed with false, and secondList (pending apps, then pending tweaks) with true. It
 * resets the shared static lists that ResultHandler fills, then posts ShowPackageNameRunnable.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;

import ccc71.pmw.backup.PackageOps;

import java.util.ArrayList;

/**
 * Backs up the collected apps in the background
 */
final class CollectAppsThread extends Thread {
	final ListActionClickListener owner;
	private final ArrayList firstList;
	private final int firstCount;
	private final int secondCount;
	private final int thirdCount;
	private final int fourthCount;
	private final ArrayList secondList;

	CollectAppsThread(ListActionClickListener owner, int appcount,
			int systemcount, ArrayList appList, int appcount2,
			int systemcount2, ArrayList newList) {
		this.owner = owner;
		firstCount = appcount;
		secondCount = systemcount;
		firstList = appList;
		thirdCount = appcount2;
		fourthCount = systemcount2;
		secondList = newList;
	}

	@Override
	public final void run() {
		super.run();
		final ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		// cachedApps is this same list object, so ResultHandler's completion check compares
		// results against the apps added so far.
		pmw_easy_apps.cachedApps = apps;
		pmw_easy_apps.cachedPackages = new ArrayList<ApplicationInfo>();
		pmw_easy_apps.cachedProcesses = new ArrayList<Boolean>();
		// The two counts add up to firstList's size as ListActionClickListener builds it.
		for (int i = 0; i < firstCount + secondCount; i++) {
			ApplicationInfo v = (ApplicationInfo) firstList.get(i);
			apps.add(v);
			PackageOps.backupPackageData(owner.activity, v, owner.activity.loadHandler, false);
		}
		for (int i = 0; i < thirdCount + fourthCount; i++) {
			ApplicationInfo v = (ApplicationInfo) secondList.get(i);
			apps.add(v);
			PackageOps.backupPackageData(owner.activity, v, owner.activity.loadHandler, true);
		}
		owner.activity.uiHandler.post(new ShowPackageNameRunnable(this, apps));
	}
}
