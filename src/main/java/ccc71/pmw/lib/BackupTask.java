/*
 * Scans installed apps in the background. Then, on the UI thread, it either closes the activity
 * when nothing qualifies or shows backup progress.
 */
package ccc71.pmw.lib;

import android.util.Log;

import ccc71.utils.android.BackgroundTask;

final class BackupTask extends BackgroundTask
{
  final pmw_backup_activity owner;

  BackupTask(pmw_backup_activity owner)
  {
    this.owner = owner;
  }

  @Override
  protected final Object doInBackground(Object... params)
  {
    owner.scanInstalledApps();
    return null;
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    // With both the app list and the preference list empty, the activity logs and finishes instead
    // of opening an empty progress view.
    if (owner.appsToBackup.size() + owner.prefsToBackup.size() == 0)
    {
      Log.i("process_monitor_widget", "Nothing to backup!");
      owner.finish();
      return;
    }
    owner.showBackupProgress();
  }
}
