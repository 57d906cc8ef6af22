/*
 * Builds the backup list in two phases. In the background it lists the entries of the backup
 * directory and stores them in both filePaths and backupNames. On the UI thread it rebuilds the
 * table with one clickable row per entry. It hides rows whose backup has no APK. When the loop
 * ends without a pause, it calls startArchiveScan.
 */
package ccc71.pmw.lib;

import android.view.ViewGroup.LayoutParams;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class BackupListPopulator extends BackgroundTask
{
  String[] backupNames;
  final pmw_backuplist owner;

  BackupListPopulator(pmw_backuplist owner)
  {
    this.owner = owner;
  }

  @Override
  protected final Object doInBackground(Object... params)
  {
    // The directory is read again on each run, so a changed setting takes effect on the next
    // reload.
    owner.backupDir = pmw_settings.getBackupDir(owner);
    pmw_backuplist localPmwBackuplist2 = owner;
    // File.list returns null when the path is not a readable directory, and an empty array when it
    // has no entries.
    String[] arrayOfString = new File(owner.backupDir).list();
    localPmwBackuplist2.filePaths = arrayOfString;
    backupNames = arrayOfString;
    // A null listing cancels the task. If onPostExecute still runs, backupNames is null, so no
    // rows are built and no archive scan starts.
    if (owner.filePaths == null)
      cancel();
    return null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    if (owner.isFinishing())
      return;
    TableLayout table = (TableLayout)owner.findViewById(ViewIds.app_table);
    table.removeAllViews();
    // Only the name column (1) may shrink, so the icon and detail columns keep their width.
    table.setColumnShrinkable(0, false);
    table.setColumnShrinkable(2, false);
    table.setColumnShrinkable(3, false);
    table.setColumnShrinkable(1, true);
    // Icon width in pixels scales with font size and screen density. For example, fontSize 12 at
    // density 2.0 gives (6 + 12) * 2.0 = 36.
    int i = (int)((6.0F + owner.fontSize) * owner.getResources().getDisplayMetrics().density);
    if (backupNames != null)
    {
      int j = backupNames.length;
      owner.labels = new String[j];
      for (int k = 0; ; k++)
      {
        // The loop stops at the end or when paused. When paused, the final startArchiveScan step
        // is skipped.
        if ((k >= j) || (owner.paused))
        {
          if (owner.paused)
            break;
          // This runs only after every name has been turned into a row and no pause happened.
          owner.startArchiveScan();
          return;
        }
        String backupName = backupNames[k];
        // The expected layout is <backupDir>/<name>/<name>.apk. For example, a backup named "app"
        // is checked at backupDir/app/app.apk.
        String apkPath = owner.backupDir + "/" + backupName + "/" + backupName + ".apk";
        TableRow row = new TableRow(owner);
        // The row id equals the entry's index in backupNames and filePaths, so a row can be mapped
        // back to its directory name.
        row.setId(k);
        ImageView icon = new ImageView(owner);
        icon.setImageResource(DrawableIds.backupIcon);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        row.addView(icon, new TableRow.LayoutParams(i, LayoutParams.MATCH_PARENT));
        TextView nameView = new TextView(owner);
        nameView.setPadding(4, 2, 4, 2);
        // The name is drawn 2 units above the base font size and the detail 2 units below it. The
        // detail view is added empty here.
        nameView.setTextSize(2.0F + owner.fontSize);
        nameView.setText(backupName);
        row.addView(nameView, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
        TextView detailView = new TextView(owner);
        detailView.setPadding(4, 2, 4, 2);
        detailView.setTextSize(-2.0F + owner.fontSize);
        row.addView(detailView, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.setOnClickListener(owner.rowSelectClick);
        table.addView(row);
        // Backups without an APK stay hidden
        File apk = new File(apkPath);
        if (apk.exists())
          continue;
        // GONE, so the hidden row takes no space.
        row.setVisibility(View.GONE);
      }
    }
  }
}
