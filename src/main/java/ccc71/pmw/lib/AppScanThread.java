/*
 * Runs a batch of backups on its own thread. The first itemCount entries of appsToBackup are
 * backed up with the final flag false, then the first backupCount entries of prefsToBackup with
 * the flag true. Each entry is added to selectedApps before its backup call. Once both passes end,
 * a ProgressMessageRunnable is posted to the activity's handler so the dialog is updated on that
 * handler's thread.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.os.Handler;

import ccc71.pmw.backup.PackageOps;

final class AppScanThread extends Thread
{
  private final Handler handler;
  private final int backupCount;
  private final int itemCount;
  final pmw_backup_activity owner;

  AppScanThread(pmw_backup_activity owner, int itemCount, Handler handler, int backupCount)
  {
    this.owner = owner;
    this.itemCount = itemCount;
    this.handler = handler;
    this.backupCount = backupCount;
  }

  @Override
  public final void run()
  {
    // itemCount must not exceed appsToBackup's size, or get(i) throws.
    for (int i = 0; i < itemCount; i++)
    {
      ApplicationInfo localApplicationInfo2 = (ApplicationInfo)owner.appsToBackup.get(i);
      owner.selectedApps.add(localApplicationInfo2);
      PackageOps.backupPackageData(owner, localApplicationInfo2, handler, false);
    }
    // There is no loop condition; the exit test below ends this pass after backupCount
    // prefsToBackup entries, which must not exceed that list's size.
    for (int j = 0; ; j++)
    {
      if (j >= backupCount)
      {
        // The update goes through owner.handler, not the handler given to backupPackageData,
        // because the progress dialog is touched there.
        owner.handler.post(new ProgressMessageRunnable(this));
        return;
      }
      ApplicationInfo localApplicationInfo1 = (ApplicationInfo)owner.prefsToBackup.get(j);
      owner.selectedApps.add(localApplicationInfo1);
      PackageOps.backupPackageData(owner, localApplicationInfo1, handler, true);
    }
  }
}
