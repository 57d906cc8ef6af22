/*
 * Fills the app table in three passes on a background thread and hands every view change to the
 * activity's uiHandler. The first pass orders the rows by app name with the activity's collator.
 * When root is available, it also collects the apk, odex, dalvik-cache and data paths whose sizes
 * a du scan will report. The second pass compares installed and backed-up version codes, and the
 * third reads icons and frozen state. Each pass stops as soon as the activity is paused; the
 * runnables it posts run in turn, ending with ScrollAfterLoad.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.CacheEntry;
import ccc71.pmw.process.ShellCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AppListLoader extends Thread {
	/**
	 * Shared with the UI runnables, which read its paused flag and clear its loader field.
	 */
	final pmw_applist activity;
	/**
	 * ApplicationInfo entries in arrival order; the sorted order exists only in the local lists
	 * built below.
	 */
	private final List apps;

	public final void run() {
		super.run();
		// The du path is prepared up front, although the scan at the end runs only when at least
		// one path was collected.
		String toybox = ShellCommand.prepareFile(activity, "du");
		int rowColor = pmw_settings.getRowColor(activity);
		List rows = new ArrayList();
		List names = new ArrayList();
		List titles = new ArrayList();
		// Gets one TextView per path appended to packages, in the same order, so one app's apk
		// size view can appear up to three times.
		ArrayList sizeViews = new ArrayList();
		// Data-size views of apps with no /data/data directory; ListRowsUpdater shows zero in
		// them.
		ArrayList dataViews = new ArrayList();
		StringBuilder packages = new StringBuilder();
		// The new cache is also stored on the activity, replacing any earlier one.
		AppInfoCache appInfoCache = activity.infoCache = new AppInfoCache(activity, activity.packageManager);
		// 	preparing
		TableLayout table = (TableLayout)activity.findViewById(ViewIds.appTable);
		if(table != null) {
			final int apps_count = this.apps.size();
			
			// first we add all rows ASAP, sorted
			int i = 0;
			while(i < apps_count) {
				// Checked once per app, so a pause stops the loader between apps and clears
				// activity.loader before leaving.
				if (this.activity.paused) {
					this.activity.loader = null;
					return;
				}
				ApplicationInfo app = (ApplicationInfo)this.apps.get(i);
				TableRow tr = pmw_applist.getRow(table, i);
				try {
					if (tr != null) {
						 TextView tvApkSize = (TextView)tr.getChildAt(pmw_applist.sortByType);
						 TextView tvDataSize = (TextView)tr.getChildAt(pmw_applist.sortBySize);
						 // Paths are collected only with root, each one single-quoted so a path
						 // with spaces stays one du argument.
						 if (ShellCommand.suAvailable) {
							 File f = new File(app.sourceDir);
							 if (f.exists()) {
								 packages.append(" ");
								 packages.append("'");
								 packages.append(app.sourceDir);
								 packages.append("'");
								 sizeViews.add(tvApkSize);
							 }

							 // Drops the last four characters, the extension: /system/app/Foo.apk
							 // becomes /system/app/Foo.odex.
							 String other = app.sourceDir.substring(0, (app.sourceDir).length() - 4) + ".odex";
							 f = new File(other);
							 if (f.exists()) {
								 packages.append(" ");
								 packages.append("'");
								 packages.append(other);
								 packages.append("'");
								 sizeViews.add(tvApkSize);
							 }

							 other = "/data/dalvik-cache/" + app.sourceDir.replaceAll("/", "@").substring(1) + "@classes.dex";
							 f = new File(other);
							 if (f.exists()) {
								 packages.append(" ");
								 packages.append("'");
								 packages.append(other);
								 packages.append("'");
								 sizeViews.add(tvApkSize);
							 }

							 other = "/data/data/" + app.packageName;
							 f = new File(other);
							 if (f.exists()) {
								 packages.append(" ");
								 packages.append("'");
								 packages.append(other);
								 packages.append("'");
								 // The data directory's size goes to the data column; without that
								 // directory, the view is queued in dataViews to show zero.
								 sizeViews.add(tvDataSize);
							 }
							 else
								 dataViews.add(tvDataSize);
						 }

						 // add in order
						 String name = appInfoCache.getAppName(app);
						 int names_count = names.size();
						 int j = 0;
						 // Linear insertion: j stops at the first name that collates after this
						 // one, so equal names keep their arrival order and names, rows and titles
						 // stay parallel.
						 for (; j < names_count && pmw_applist.collator.compare((String)names.get(j), name) <= 0; ++j) {}
						 if (j < names_count) {
							 // insert here
							 names.add(j, name);
							 rows.add(j, tr);
							 titles.add(j, app);
						 }
						 // names_count still holds the size from before the insert, so after an
						 // insert this test is false and the app is not added twice.
						 if (j >= names_count) { // add at the end
							 names.add(name);
							 rows.add(tr);
							 titles.add(app);
						 }
					}
				}
				catch (Exception e) {}
				++i;
			}

			// Posted before the slower version and icon work, so the sorted names appear first.
			this.activity.uiHandler.post(new ListRowsUpdater(this, table, rows, rowColor, names, dataViews));

			// start scan for data asap (but runs after gui)
			final float fontSize = pmw_settings.getFontSize(activity);
			String cs_sdcard = pmw_settings.getBackupDir(activity);
			final String cs_unknown = activity.getString(ResourceIds.version_unknown);
			final String cs_not_available = activity.getString(ResourceIds.backup_not_available);
			final String cs_installed = activity.getString(ResourceIds.installed_label);
			final String cs_backup = activity.getString(ResourceIds.backup_label);
			ArrayList label_sizes = new ArrayList();
			int titles_count = titles.size();
			i = 0;
			while (i < titles_count) {
				if (this.activity.paused) {
					this.activity.loader = null;
					return;
				}
				ApplicationInfo app=(ApplicationInfo)titles.get(i);
				TableRow clickableRow=(TableRow)rows.get(i);;
				if(clickableRow!=null && app!=null) {
					String ip= null;
					int ibv= 0;

					try {
						// A package that is gone leaves ip null and ibv at 0.
						PackageInfo pi = this.activity.packageManager.getPackageInfo(app.packageName, 0);
						ip= pi.versionName;
						ibv= pi.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						// package is removed!
					} //try to get installed apk

					// -1 stands for no readable backup.
					int bbv=-1;
					String bp= cs_not_available;
					CacheEntry entry=AppInfoCache.getBackup(app.packageName);
					// Cached details count only while the backup apk still exists under the backup
					// directory.
					if(entry!=null){
						//got backup details
						if(!new File(cs_sdcard+"/"+app.packageName+"/"+app.packageName+".apk").exists())
							bp=cs_not_available;
						else {
							bp= (entry.version !=null?entry.version:cs_unknown);
							bbv=entry.versionCode;
						}
					}else{// no cached backup details, read the backed up apk
						PackageInfo pai=null;
						if(new File(cs_sdcard+"/"+app.packageName+"/"+app.packageName+".apk").exists())
							pai= activity.packageManager.getPackageArchiveInfo(cs_sdcard+"/"+app.packageName+"/"+app.packageName+".apk",0);
						if(pai!=null){
							bp = (pai.versionName !=null?pai.versionName:cs_unknown);
						}
						if(pai!=null){
							bbv= pai.versionCode;
						}else{
							bbv=-1;
						}
						// The result is cached even when no backup apk was read, with versionCode
						// -1 and the not-available text.
						entry=new CacheEntry();
						entry.versionCode=bbv;
						// names runs parallel to titles, so index i gives this app's display name.
						entry.name=(String)names.get(i);
						entry.version= bp;
						entry.destPath=null;
						AppInfoCache.saveBackup(app.packageName,entry);
					}
					if(ip==null)
						ip=cs_unknown;
					// Positive when the backup is newer, zero when equal, negative when older or
					// absent: backup 12 against installed 10 gives 2, and no backup against
					// installed 10 gives -11.
					int cv= bbv-ibv;
					// Child index at which the label goes so that it sits right below its row once
					// the earlier labels are in: rows 0 and 1 get labels at children 1 and 3.
					int id= i*2+1;
					Object[] objects = new Object[4];
					objects[0] = ip;
					objects[1] = bp;
					objects[2] = cv;
					objects[3] = id;
					label_sizes.add(objects);
				}
				++i;
			}

			this.activity.uiHandler.post(new SizeLabelUpdater(this, table, label_sizes, fontSize, cs_installed, cs_backup, rowColor));

			ArrayList packageIcons = new ArrayList();
			titles_count = titles.size();

			i = 0;
			while (i < titles_count) {
				if (this.activity.paused) {
					this.activity.loader = null;
					return;
				}
				ApplicationInfo title = (ApplicationInfo)titles.get(i);
				TableRow row = (TableRow)rows.get(i);
				if (row != null && title != null) {
					try {
						TextView tvName = (TextView)row.getChildAt(pmw_applist.sortByName);
						ImageView ivIcon = (ImageView)row.getChildAt(pmw_applist.sortNone);
						Object[] objects = new Object[4];
						objects[0] = tvName;
						objects[1] = ivIcon;
						// Icon and frozen state are read on this thread; the views are touched
						// only later, on the UI thread.
						objects[2] = appInfoCache.getIcon(title);
						objects[3] = PackageOps.isFrozen(this.activity, title.packageName, null);
						packageIcons.add(objects);
					}
					catch (Exception e) {}
				}
				++i;
			}
			String frozenLabel = this.activity.getString(ResourceIds.frozen_label);
			this.activity.uiHandler.post(new IconRowUpdater(this, table, packageIcons, frozenLabel));
			// du runs only when at least one path exists; pendingCount is reset before the scan
			// starts.
			if (packages.length() != 0) {
				this.activity.pendingCount = 0;
				// du -s prints one total for each quoted path.
				new ShellCommand(String.valueOf(toybox) + " -s " + packages.toString(), this.activity.usageHandler, true, sizeViews, true, true);
			}
			// Posted last, so it runs after the three updaters queued above.
			this.activity.uiHandler.post(new ScrollAfterLoad(this));
		}
	}

	AppListLoader(final pmw_applist activity, final List apps) {
		super();
		this.activity = activity;
		this.apps = apps;
	}
}
