/*
 * Builds the list of backed-up apps in the background and fills the app table in four published
 * stages. scanBackups walks activity.filePaths, keeps the entries whose apk exists, sorts them by
 * display name and publishes stage 0. It then compares backup and installed versions (1), loads
 * icons (2) and measures backup folder sizes (3). onProgressUpdate reshapes the table on the UI
 * thread at each stage, and stage 0 must come first because it sets each entry's row. The entries,
 * invalid indices and folder analyzer are shared with the creating activity, and the scan cancels
 * itself when the activity pauses or finishes.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.CacheEntry;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.Formatter;
import ccc71.utils.SdkVersion;
import ccc71.utils.android.BackgroundTask;

final class PackageListTask extends BackgroundTask {
  final pmw_backuplist activity;
  /**
   * Set from activity.filePaths in scanBackups; stage 3 indexes it with each row's id to find the
   * backup folder name.
   */
  String[] packageNames;
  /**
   * Refers to the same array as activity.labels, so writing dirNames[i] stores the original
   * install path in the activity's array at the file's index.
   */
  String[] dirNames;
  /**
   * Indices of table rows to drop. Each one is added at the front, so the list ends up in
   * descending order and each removeViewAt in stage 0 leaves the lower indices unshifted. For
   * example, invalid files 2 and 5 are stored as [5, 2], and removing 5 first keeps row 2 in
   * place.
   */
  private final ArrayList invalidIndices;
  private final ArrayList entries;
  private final StorageAnalyzer folderInfo;
  
  PackageListTask(pmw_backuplist activity, ArrayList invalidIndices, ArrayList entries, StorageAnalyzer folderInfo) {
    this.activity = activity;
    this.invalidIndices = invalidIndices;
    this.entries = entries;
    this.folderInfo = folderInfo;
    dirNames = activity.labels;
  }
  
  @Override
  protected final Object doInBackground(Object... params) {
    return scanBackups();
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    // The cast holds because scanBackups always returns null.
    super.onPostExecute(result);
    // After the scan, the filter button is re-enabled and the saved scroll offset is restored. A
    // scrollPosition of 0 means no offset, so no scrolling happens.
    final Button filterBtn = (Button)activity.findViewById(R.id.filter_button);
    filterBtn.setEnabled(true);
    filterBtn.setOnClickListener(activity.filterClick);
    if(activity.scrollPosition != 0) {
      final ScrollView sv = (ScrollView)activity.findViewById(R.id.scroll_view);
      if(sv != null)
        sv.scrollTo(0, activity.scrollPosition);
    }
  }
  
  @Override
  protected final void onProgressUpdate(Object... values) {
    final Integer[] values0 = (Integer[])values;
    super.onProgressUpdate(values0);
    // Updates are skipped while the activity is finishing or paused; scanBackups cancels itself on
    // the same checks.
    if(activity.isFinishing() || activity.paused)
      return;
    final TableLayout tl = (TableLayout)activity.findViewById(ViewIds.app_table);
    final int size = entries.size();
    // values0[0] is the stage number published by scanBackups.
    switch(values0[0]) {
    case 0: {
      int i = 0;
      final int count = invalidIndices.size();
      final int childCount = tl.getChildCount();
      // Drops the rows of invalid files. An index outside the current child count is ignored.
      for(i = 0; i < count; i++) {
        final int index = (Integer)invalidIndices.get(i);
        if(index >= 0 && index < childCount)
          tl.removeViewAt(index);
      }
      // now set the cached row in each entry
      for(i = 0; i < size; i++) {
        // entry.position was the number of valid entries scanned before this one, which is its
        // child index once the invalid rows are gone. A child that is not a TableRow leaves the
        // row null.
        final AppInfo entry = (AppInfo)entries.get(i);
        final View child = tl.getChildAt(entry.position);
        entry.row = (child instanceof TableRow? (TableRow)child: null);      
      }
      // remove and add all entries to reset order
      tl.removeAllViews();
      // Rows are added back in the sorted order of entries; an entry without a row is left out.
      for(i = 0; i < size; i++) {
        final AppInfo entry = (AppInfo)entries.get(i);
        if(entry.row != null) {
          tl.addView(entry.row);
          final View text = entry.row.getChildAt(pmw_backuplist.textColumn);
          final TextView status = (text instanceof TextView? (TextView)text: null);
          if(status != null && text != null) {
            // packageName holds the display name set in scanBackups.
            if(entry.packageName != null && !entry.packageName.trim().equals(""))
              status.setText(entry.packageName);
            // checked marks a system or vendor path, which is shown in markedColor.
            if(entry.checked) {
              status.setTextColor(activity.markedColor);
            } else {
              status.setTextColor(activity.highlightColor);            
              if(entry.system) {
              }
            }
          }
          // enabled is set when the current filter excludes this entry, so the row is hidden
          // rather than removed.
          if(entry.enabled)
            entry.row.setVisibility(View.GONE);
        }
      }
      break;
    }
    // Adds a detail line under each row with the installed version and, as the size text, the
    // backup's version summary. The colour follows size, which is the backup versionCode minus the
    // installed one: 0 is green, negative (the backup is older) is red, and positive is yellow.
    // Positive includes 1 for an app that is not installed.
    case 1: {
      final String versionLabel = activity.getString(R.string.version);
      final String sizeLabel = activity.getString(R.string.size);
      for(int i = 0; i < size; i++) {
        final AppInfo entry = (AppInfo)entries.get(i);
        final TableRow tr = entry.row;
        if(tr != null) {
          final TextView text = new TextView(activity);
          final int padding = 2;
          text.setPadding(padding, padding, padding, padding);
          text.setTextSize(activity.fontSize-2.0f);
          text.setText(versionLabel+" "+entry.version+" - "+sizeLabel+" "+entry.summary);
          if(entry.size == 0) {
            text.setTextColor(Color.GREEN);
          } else if(entry.size < 0) {
            text.setTextColor(Color.RED);
          } else {
            text.setTextColor(Color.YELLOW);
          }
          text.setOnClickListener(activity.rowSelectClick);
          text.setId(entry.size);
          // The line is placed right after its row, so each app takes two adjacent children: its
          // row, then its detail line.
          tl.addView(text, tl.indexOfChild(tr)+1);
          // The detail line copies the row's hidden state, so an app removed by the filter stays
          // fully hidden.
          if(tr.getVisibility() == View.GONE)
            text.setVisibility(View.GONE);
        }
      }
      // stripe every other pair of rows
      for(int i = 0; i < size; i++) {
        final AppInfo entry = (AppInfo)entries.get(i);
        if(entry.row != null) {
          final int index = tl.indexOfChild(entry.row);
          // index >> 1 is the pair number, because each app takes two children, and even pairs are
          // striped. For example, a row at child 4 is pair 2 and gets the stripe; a row at child 2
          // is pair 1 and does not. getChildAt(index+1) relies on the detail line added in stage
          // 1.
          if(((index >> 1) % 2) == 0) {
            entry.row.setBackgroundColor(activity.stripeColor);
            tl.getChildAt(index+1).setBackgroundColor(activity.stripeColor);
          }
        }
      }
      break;
    }
    // Puts each entry's icon in the image column at pmw_backuplist.zeroValue, or hides the image
    // when no icon was loaded.
    case 2:
      for(int i = 0; i < size; i++) {
        final AppInfo entry = (AppInfo)entries.get(i);
        if(entry.row != null) {
          final ImageView image = (ImageView)entry.row.getChildAt(pmw_backuplist.zeroValue);
          if(entry.icon != null)
            image.setImageDrawable(entry.icon);
          else
            image.setVisibility(View.INVISIBLE);
        }
      }
      break;
    // childNames and childSizes are filled by folderInfo.analyze just before stage 3 is published.
    case 3: {
      if(folderInfo != null && folderInfo.childNames != null) {
        final int max1 = folderInfo.childNames.length;
        Log.d("process_monitor_widget", "Received "+max1+" directories");
        // show the backup folder size in each row
        for(int i = 0; i < size; i++) {
          final AppInfo entry = (AppInfo)entries.get(i);
          final TableRow tr = entry.row;
          if(tr != null) {
            // The row id is used as the file index into packageNames; an id at or beyond its
            // length is skipped.
            final int index = tr.getId();
            final int max2 = packageNames.length;
            if(index < max2) {
              final String name = packageNames[index];
              for(int j = 0; j < max1; j++) {
                // The j < childSizes.length test skips a name that has no matching size.
                if(name.equals(folderInfo.childNames[j]) && j < folderInfo.childSizes.length) {
                  // update information in the corresponding row
                  final View text = tr.getChildAt(pmw_backuplist.secondColumn);
                  final TextView status = (text instanceof TextView? (TextView)text: null);
                  if(status != null) {
                    // The size in bytes is divided by 1024 before formatting; for example,
                    // 3,145,728 bytes gives 3072. The same number is stored as the view id.
                    final int size1 = (int)(folderInfo.childSizes[j] / 1024);
                    status.setText(Formatter.formatSizeDecimal(size1));
                    status.setGravity(Gravity.RIGHT);
                    status.setId(size1);
                  }
                }
              }
            }
          }
        }
      } else {
        Log.w("process_monitor_widget", "Null or no folder list");
      }
      break;
    }
    }
  }
  
  /**
   * Runs on the background thread. It gets a package manager and a fresh AppInfoCache, fills
   * entries and invalidIndices, then publishes stages 0 to 3 in order. It returns null on every
   * path and calls cancel when the activity is paused or the file lists are missing.
   */
  private Void scanBackups() {
    if(activity.packageManager == null) {
      activity.packageManager = activity.getPackageManager();
    }
    activity.backupHelper = new AppInfoCache(activity, activity.packageManager);
    packageNames = activity.filePaths;
    if(activity.paused || packageNames == null || dirNames == null) {
      cancel();
      return null;
    }
    final int len = packageNames.length;
    // build an entry for each backed-up apk
    for(int i = 0; i < len; i++) {
      if(activity.paused) {
        cancel();
        return null;
      }
      final String pkgName = packageNames[i];
      // The .nomedia marker is not a backup, so its index is marked invalid.
      if(pkgName.equals(".nomedia")) {
        invalidIndices.add(0, Integer.valueOf(i));
      } else {
        // take label and path from the cache, else read them from the apk
        if(new File(activity.backupDir+"/"+pkgName+"/"+pkgName+".apk").exists()) {
          CacheEntry entry = AppInfoCache.getBackup(pkgName);
          String appName = null;
          String appPath = null;
          if(entry != null) {
            appName = entry.name;
            appPath = entry.destPath;
          }
          if(appName == null) {
            appName = AppInfoCache.getCachedName(pkgName);
          }
          PackageInfo pi = null;
          // The archive is parsed only when the cache lacks the name or the path. If parsing fails
          // or gives no application info, the index is marked invalid and its cache record is
          // dropped.
          if(appName == null || appPath == null) {
            try {
              pi = activity.packageManager.getPackageArchiveInfo(activity.backupDir+"/"+pkgName+"/"+pkgName+".apk", 0);
            } catch(Exception e) {
            }
            if(pi == null || pi.applicationInfo == null) {
              invalidIndices.add(0, Integer.valueOf(i));
              AppInfoCache.deleteBackup(pkgName);
              continue;
            }
            // On API 8 and later, both source paths are pointed at the archive so the package
            // manager can read the label from the apk file.
            if(SdkVersion.isSdkAtLeast(8)) {
              pi.applicationInfo.sourceDir = activity.backupDir+"/"+pkgName+"/"+pkgName+".apk";
              pi.applicationInfo.publicSourceDir = activity.backupDir+"/"+pkgName+"/"+pkgName+".apk";
            }
            CharSequence label = activity.packageManager.getApplicationLabel(pi.applicationInfo);
            appName = label != null ? label.toString() : null;
            // Element 0 is used only as a fallback name; element 1 always becomes the install
            // path.
            final String[] cachedStrings = activity.backupHelper.readInfoFile(pkgName);
            if(appName == null)
              appName = cachedStrings[0];
            appPath = cachedStrings[1];
          }
          // The last fallback for the display name is the package name itself.
          if(appName == null) {
            appName = pkgName;
          }
          if(entry == null)
            entry = new CacheEntry();
          entry.name = appName;
          entry.destPath = appPath;
          // Records the original install path at the file's index in the activity's labels.
          dirNames[i] = appPath;
          final AppInfo appInfo = new AppInfo(activity);
          appInfo.label = pkgName;
          appInfo.packageName = appName;
          appInfo.packageInfo = pi;
          appInfo.entry = entry;
          appInfo.position = entries.size();
          // A null path falls back to the data app path, so the prefix checks below always have a
          // string. checked means a system or vendor path; system means an asec path.
          appInfo.path = (appPath == null? PackageOps.dataAppPath : appPath);
          appInfo.checked = (appInfo.path.startsWith(PackageOps.systemAppPath) || appInfo.path.startsWith(PackageOps.vendorAppPath));
          appInfo.system = appInfo.path.startsWith(PackageOps.asecPath);
          // True when the current filter hides this entry: the System filter with a non-checked
          // entry, or the User filter with a checked one.
          appInfo.enabled = (activity.filter == AppFilter.System && !appInfo.checked) || (activity.filter == AppFilter.User && appInfo.checked);
          final int max = entries.size();
          boolean added = false;
          // Sorted insertion by the collator on display names. The entry goes before the first one
          // that compares greater, so equal names keep scan order; for example, Beta goes into
          // [Alpha, Gamma] at index 1.
          for(int j = 0; j < max; j++) {
            final String otherPackage = ((AppInfo)entries.get(j)).packageName;
            if(pmw_backuplist.collator.compare(otherPackage, appName) > 0) {
              entries.add(j, appInfo);
              added = true;
              break;
            }
          }
          if(!added) {
            entries.add(appInfo);
          }
        } else {
          invalidIndices.add(0, Integer.valueOf(i));
          AppInfoCache.deleteBackup(pkgName);
        }
      }
    }
    // Stage 0 is published once entries and invalidIndices are complete, so the UI can rebuild the
    // table.
    publishProgress(new Integer[]{Integer.valueOf(0)});
    final String unknownLabel = activity.getString(R.string.unknown);
    final String noInfoLabel = activity.getString(R.string.no_info);
    for(int i = 0, max = entries.size(); i < max; i++) {
      if(activity.paused || activity.isFinishing()) {
        cancel();
        return null;
      }
      final AppInfo appInfo = (AppInfo)entries.get(i);
      final String pkg = appInfo.label;
      // The summary is the backup's version name: read from the archive when it was parsed,
      // otherwise taken from the cached entry.
      if(appInfo.packageInfo != null) {
        appInfo.summary = (appInfo.packageInfo.versionName != null? appInfo.packageInfo.versionName: unknownLabel);
      } else {
        appInfo.summary = (appInfo.entry.version != null? appInfo.entry.version: noInfoLabel);
      }
      final int currentVersion = (appInfo.packageInfo != null? appInfo.packageInfo.versionCode: appInfo.entry.versionCode);
      // The cache is written only when the stored version name or code differs from the current
      // one.
      if(appInfo != null && appInfo.entry != null && (appInfo.entry.version == null || !appInfo.entry.version.equals(appInfo.summary) || appInfo.entry.versionCode != currentVersion)) {
        appInfo.entry.version = appInfo.summary;
        appInfo.entry.versionCode = currentVersion;
        // now save the new data
        AppInfoCache.saveBackup(pkg, appInfo.entry);
      }
      try {
        // getPackageInfo throws when the package is not installed. In that case the version is
        // unknown and size is 1, so the row shows as newer.
        final PackageInfo pi = activity.packageManager.getPackageInfo(pkg, 0);
        final String installedVersion = (pi.versionName != null? pi.versionName: unknownLabel);
        final int installedCode = pi.versionCode;
        appInfo.version = installedVersion;
        // A positive value means the backup is newer; for example, backup code 12 against
        // installed code 10 gives 2.
        appInfo.size = (currentVersion - installedCode);
      } catch(Exception e) {
        appInfo.version = unknownLabel;
        appInfo.size = 1;
      }
    }
    publishProgress(new Integer[]{Integer.valueOf(1)});
    for(int i = 0, max = entries.size(); i < max; i++) {
      if(activity.paused || activity.isFinishing()) {
        cancel();
        return null;
      }
      final AppInfo appInfo = (AppInfo)entries.get(i);
      // The icon is taken from the archive when it was parsed, otherwise from the cache by package
      // name.
      if(appInfo.packageInfo != null) {
        appInfo.icon = activity.backupHelper.getIcon(appInfo.packageInfo.applicationInfo);
      } else {
        appInfo.icon = AppInfoCache.getCachedIcon(appInfo.label);
      }
    }
    publishProgress(new Integer[]{Integer.valueOf(2)});
    try {
      // Stage 3 is published only when analyzing the canonical backup directory does not throw an
      // IOException; otherwise nothing more is published.
      folderInfo.analyze(activity, new File(activity.backupDir).getCanonicalPath(), null);
      publishProgress(new Integer[]{Integer.valueOf(3)});
    } catch(IOException e) {
    }
    return null;
  }
}
