/*
 * Sorts every installed application into the activity's lists by comparing its version with the
 * copy in the backup folder, then scans that folder for backups that are newer than the installed
 * app or have no installed app. The constructor builds the AppInfoCache and gives it to the
 * activity as dataLoader before any scan runs. scanAll runs on the background thread, clears all
 * lists first, and publishes progress 1 after the installed pass and 2 after the backup pass.
 * onProgressUpdate turns those values into counter refreshes on the UI thread. Backups are
 * expected at <backupDir>/<package>/<package>.apk.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.CacheEntry;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;
import java.util.List;

/**
 * Compares the installed apps with the backup folder and fills the lists of pmw_easy_apps
 */
final class AppScanTask extends BackgroundTask {
	final pmw_easy_apps activity;
	PackageManager packageManager;
	AppInfoCache infoCache;

	AppScanTask(pmw_easy_apps activity) {
		this.activity = activity;
		packageManager = activity.getPackageManager();
		this.infoCache = new AppInfoCache(activity, packageManager);
		// The activity keeps this same cache; ResultHandler later calls recordBackup on it through
		// dataLoader.
		activity.dataLoader = this.infoCache;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return scanAll();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// scanAll only publishes Integer arrays, so this cast holds for progress coming from this
		// task.
		Integer[] progress = (Integer[])values;
		super.onProgressUpdate(progress);
		switch (progress[0]) {
		case 1: // first step done
			activity.updateCounters();
			break;
		case 2: // second step done
			activity.updateDetailCounters();
			break;
		}
	}

	/**
	 * Returns nothing; all results are written straight into the activity's lists.
	 */
	private Void scanAll() {
			// reset all result lists
			activity.enabledTweaks.clear();
			// Clearing every list first means a repeated scan starts empty instead of adding
			// duplicates.
			activity.systemTweaks.clear();
			activity.enabledApps.clear();
			activity.systemApps.clear();

			activity.installedTweaks.clear();
			activity.installedApps.clear();

			activity.pendingTweaks.clear();
			activity.pendingApps.clear();

			activity.frozenApps.clear();

			activity.customItems.clear();

			activity.userApps.clear();
			activity.userTweaks.clear();

			List<ApplicationInfo> packages = packageManager
					.getInstalledApplications(0);
			String skinname = pmw_settings.getBackupDir(activity);

			int sz = packages.size();
			for (int i = 0; i < sz; i++) {
				ApplicationInfo appinfo = packages.get(i);
				// Each installed app lands in exactly one of enabledTweaks or enabledApps.
				boolean isSystemApp = PackageOps.isSystemApp(appinfo);

				if (isSystemApp) {
					activity.enabledTweaks.add(appinfo);
				} else {
					activity.enabledApps.add(appinfo);
				}

				// A failure for one package is swallowed so the loop goes on; any list additions
				// made before the failing call remain.
				try {
					PackageInfo pkginfo = packageManager.getPackageInfo(
							appinfo.packageName, 0);
					// A value of 0 means no backup version is known yet. The cache is asked first,
					// and a cached versionCode of -1 counts as unknown.
					int installedVer = 0;

					CacheEntry response = infoCache
							.getBackup(appinfo.packageName);
					if (response != null && response.versionCode != -1) {
						installedVer = response.versionCode;
					}

					// Example: backup dir /sdcard/b and package com.x give
					// /sdcard/b/com.x/com.x.apk.
					if (installedVer == 0) {
						String destination = new StringBuilder()
								.append(skinname).append("/")
								.append(appinfo.packageName).append("/")
								.append(appinfo.packageName).append(".apk")
								.toString();
						PackageInfo backup = null;
						File file = new File(destination);
						if (file.exists()) {
							backup = packageManager.getPackageArchiveInfo(
									destination, 0);
						}
						// An archive that cannot be parsed leaves installedVer at 0, so the app is
						// treated as having no backup.
						if (backup != null && backup.applicationInfo != null) {
							installedVer = backup.versionCode;
						}
					}
					// There are three cases. A backup older than the installed app (for example
					// backup 5, installed 7) goes to the first branch. An equal or newer backup
					// goes to the lastmod check. A missing backup goes to the else branch.
					if (installedVer != 0) {
						if (installedVer < pkginfo.versionCode) { // pending app
							if (isSystemApp) {
								activity.installedTweaks.add(appinfo);
							} else {
								activity.installedApps.add(appinfo);
								activity.frozenApps.add(appinfo);
							}
						} else {
							// check the last modified apps
							if (!appinfo.packageName.equals(activity
									.getPackageName())) {
								// The tool receives the app's shared_prefs folder and the matching
								// folder inside the backup. The ShellCommand gets updateHandler
								// and appinfo and is not kept.
								String tool = ShellCommand.prepareFile(
										activity, "lastmod"); // external
																// lastmod
																// command
								String command = new StringBuilder()
										.append(tool).append(" /data/data/")
										.append(appinfo.packageName)
										.append("/shared_prefs ")
										.append(skinname).append("/")
										.append(appinfo.packageName)
										.append("/")
										.append(appinfo.packageName)
										.append("/shared_prefs").toString();
								@SuppressWarnings("unused")
								ShellCommand script = new ShellCommand(""
										+ command, activity.updateHandler,
										true, appinfo, true, true);
							}
						}
					} else if (!isSystemApp) // frozen app
					{
						// A user app with no usable backup goes to frozenApps.
						activity.frozenApps.add(appinfo);
					}
				} catch (Exception ex) {
				}
			}

			// Lets the first counters refresh while the backup folder is still being read.
			publishProgress(new Integer[] { 1 });

			// check the backups against the installed versions
			long lastTime = 0;
			// list() gives null when the folder is missing or unreadable; the backup pass is then
			// skipped and timestamp becomes 0.
			String[] files = new File(skinname).list();
			if (files != null) {
				// Each folder entry name is taken as a package name. Only entries holding
				// <name>/<name>.apk count.
				for (String file : files) {
					String destination = new StringBuilder().append(skinname)
							.append("/").append(file).append("/").append(file)
							.append(".apk").toString();
					File archive = new File(destination);
					if (archive.exists()) {
						String pkgname = file;
						int backupVersion = 0;

						CacheEntry response = infoCache.getBackup(pkgname);
						if (response != null) {
							backupVersion = response.versionCode;
						} else {
							PackageInfo backup = packageManager
									.getPackageArchiveInfo(destination, 0);
							// An unreadable archive with no cache entry is skipped and joins no
							// list.
							if (backup == null || backup.applicationInfo == null) {
								continue;
							}
							backupVersion = backup.versionCode;
						}

						// get lastModified
						File backupdir = new File(new StringBuilder()
								.append(skinname).append("/").append(pkgname)
								.toString());
						// lastTime ends as the newest modification time among the backup folders.
						long modTime = backupdir.lastModified();
						if (modTime > lastTime) {
							lastTime = modTime;
						}

						// The second element is the recorded install path; a null path counts as a
						// user app.
						String path = infoCache.readInfoFile(pkgname)[1];
						boolean isSystem = path != null
								&& path.startsWith(PackageOps.systemAppPath);

						if (isSystem) {
							activity.systemTweaks.add(pkgname);
						} else {
							activity.systemApps.add(pkgname);
						}

						// A backup newer than the installed app, or with no installed app, is
						// queued. System entries go to customItems. User entries go to userApps,
						// with their path at the same index in userTweaks, and BatchWorkerThread
						// relies on that pairing. Example: installed 3, backup 4 is queued.
						try {
							PackageInfo current = packageManager
									.getPackageInfo(pkgname, 0);
							if (current.versionCode < backupVersion) {
								if (isSystem) {
									activity.customItems.add(pkgname);
								} else {
									activity.userApps.add(pkgname);
									activity.userTweaks.add(path);
								}
							}
						} catch (Exception ex) {
							// if it is not found
							if (isSystem) {
								activity.customItems.add(pkgname);
							} else {
								activity.userApps.add(pkgname);
								activity.userTweaks.add(path);
							}
						}
					}
				}
			}

			pmw_easy_apps.timestamp = lastTime;

			publishProgress(new Integer[] { 2 });
			return null;
	}
}
