package ccc71.pmw.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.utils.android.BackgroundTask;

import java.io.File;

/**
 * Lists the backup directory in the background, then builds one table row per entry in
 * onPostExecute.
 */
final class BackupListPopulator extends BackgroundTask
{
  String[] backupNames;
  final pmw_backuplist owner;

  BackupListPopulator(pmw_backuplist paramPmwBackuplist)
  {
    owner = paramPmwBackuplist;
  }

  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    owner.backupDir = pmw_settings.getBackupDir(owner);
    pmw_backuplist localPmwBackuplist2 = owner;
    String[] arrayOfString = new File(owner.backupDir).list();
    localPmwBackuplist2.filePaths = arrayOfString;
    backupNames = arrayOfString;
    // A missing or unreadable directory makes list() return null; the task is then cancelled.
    if (owner.filePaths == null)
      cancel();
    return null;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    super.onPostExecute((Void)paramObject);
    if (owner.isFinishing())
      return;
    TableLayout localTableLayout = (TableLayout)owner.findViewById(ViewIds.app_table);
    localTableLayout.removeAllViews();
    // Only column 1, the name, may shrink.
    localTableLayout.setColumnShrinkable(0, false);
    localTableLayout.setColumnShrinkable(2, false);
    localTableLayout.setColumnShrinkable(3, false);
    localTableLayout.setColumnShrinkable(1, true);
    // Icon width in pixels for (6 + fontSize) dp. E.g. fontSize 12 at density 2.0 gives 36 px.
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
          owner.startArchiveScan();
          return;
        }
        String str4 = backupNames[k];
        String str5 = new StringBuilder(String.valueOf(owner.backupDir)).append("/").append(str4).append("/").append(str4).append(".apk").toString();
        TableRow localTableRow = new TableRow(owner);
        // The row id is the entry's index in backupNames.
        localTableRow.setId(k);
        ImageView localImageView = new ImageView(owner);
        localImageView.setImageResource(DrawableIds.backupIcon);
        localImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        localTableRow.addView(localImageView, new TableRow.LayoutParams(i, -1));
        TextView localTextView1 = new TextView(owner);
        localTextView1.setPadding(4, 2, 4, 2);
        localTextView1.setTextSize(2.0F + owner.fontSize);
        localTextView1.setText(str4);
        // The name fills the remaining width (weight 1); -1 is MATCH_PARENT and -2 is
        // WRAP_CONTENT.
        localTableRow.addView(localTextView1, new TableRow.LayoutParams(-1, -2, 1.0F));
        TextView localTextView2 = new TextView(owner);
        localTextView2.setPadding(4, 2, 4, 2);
        localTextView2.setTextSize(-2.0F + owner.fontSize);
        localTableRow.addView(localTextView2, new TableRow.LayoutParams(-2, -2));
        localTableRow.setOnClickListener(owner.rowSelectClick);
        localTableLayout.addView(localTableRow);
        // Backups without an APK stay hidden
        File localFile = new File(str5);
        if (localFile.exists())
          continue;
        // GONE, so the hidden row takes no space.
        localTableRow.setVisibility(View.GONE);
      }
    }
  }
}
