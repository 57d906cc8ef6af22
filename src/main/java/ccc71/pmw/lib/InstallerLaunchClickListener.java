/*
 * Click handler for a backup entry. It opens the context menu when that setting is on, or runs the
 * owner's root operation when su is available. Otherwise it asks the system package installer to
 * open the APK of the first selected backup.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import ccc71.pmw.backup.AppLocation;
import ccc71.pmw.process.ShellCommand;

final class InstallerLaunchClickListener
  implements View.OnClickListener
{
  final pmw_backuplist owner;

  InstallerLaunchClickListener(pmw_backuplist owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    // The context menu setting takes priority over both the root path and the installer path.
    if (pmw_settings.isContextMenuEnabled(owner))
    {
      owner.registerForContextMenu(view);
      owner.openContextMenu(view);
      return;
    }
    // With su available, the operation runs through runOperation, and the system installer is not
    // launched.
    if (ShellCommand.suAvailable)
    {
      owner.runOperation(AppLocation.Unknown, true);
      return;
    }
    // Without a selection there is no APK to hand to the installer.
    if (owner.selectedViews.size() == 0)
      return;
    // Only the first selected view is used. Its backup name builds the <dir>/<name>/<name>.apk
    // path.
    String backupName = owner.recycleViews((View)owner.selectedViews.get(0));
    String apkPath = pmw_settings.getBackupDir(owner) + "/" + backupName + "/" + backupName + ".apk";
    Log.w("process_monitor_widget", "Trying to launch installer for " + apkPath);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The MIME type for Android packages makes ACTION_VIEW resolve to a package installer.
    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
    owner.startActivity(intent);
  }
}
