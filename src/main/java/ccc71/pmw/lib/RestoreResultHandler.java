/*
 * Updates the app table after a restore result. On success, it finds the row whose id indexes
 * activity.filePaths to the restored package and rewrites the detail line below it, in green, from
 * the backup apk's version. Every result ends with a toast of result.extra.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.ScriptParams;

final class RestoreResultHandler extends Handler {
  final pmw_backuplist activity;
  
  RestoreResultHandler(pmw_backuplist activity) {
    this.activity = activity;
  }
  
  @Override
  public final void handleMessage(Message msg) {
    final ScriptParams result = (ScriptParams)msg.obj;
    // The table is updated only on success with a loaded file list; otherwise the failure is
    // logged.
    if(result.enabled && activity.filePaths != null) {
      if(result.label != null) {
        Log.w("process_monitor_widget", "Restored app to "+result.label);        
      } else {
        Log.w("process_monitor_widget", "Restored app "+result.packageName+" settings");        
      }
      final TableLayout tl = (TableLayout)activity.findViewById(ViewIds.app_table);
      final int max = tl.getChildCount();
      // Steps by 2 because each app takes a row followed by its detail line, as laid out in
      // PackageListTask stage 1.
      for(int i = 0; i < max; i += 2) {
        final View child = tl.getChildAt(i);
        final TableRow row = (child instanceof TableRow? (TableRow)child: null);
        // The row id is the file index; an id outside filePaths is skipped.
        if(row != null && row.getId() < activity.filePaths.length && activity.filePaths[row.getId()].equals(result.packageName)) {
          final View text = tl.getChildAt(i+1);
          final TextView status = (text instanceof TextView? (TextView)text: null);
          if(status != null) {
            final String versionLabel = activity.getString(R.string.version);
            final String sizeLabel = activity.getString(R.string.size);
            if(activity.packageManager == null)
              activity.packageManager = activity.getPackageManager();
            // Reads the version from the archive at backupDir/pkg/pkg.apk. When the archive gives
            // no version name, the unknown label is used for both parts.
            final PackageInfo pi = activity.packageManager.getPackageArchiveInfo(activity.backupDir+"/"+result.packageName+"/"+result.packageName+".apk", 0);
            // Green is the list's colour for a backup that matches the installed version.
            status.setTextColor(Color.GREEN);
            if(pi != null && pi.versionName != null) {              
              status.setText(versionLabel+" "+pi.versionName+" - "+sizeLabel+" "+pi.versionName);
            } else {
              final String unknownLabel = activity.getString(R.string.unknown);
              status.setText(versionLabel+" "+unknownLabel+" - "+sizeLabel+" "+unknownLabel);              
            }
          }
          // Only the first matching row is updated.
          break;
        }
      }
    } else {
      Log.e("process_monitor_widget", "Failed to restore of app to "+result.label);        
    }
    Toast.makeText(activity, result.extra, Toast.LENGTH_SHORT).show();
  }
}
