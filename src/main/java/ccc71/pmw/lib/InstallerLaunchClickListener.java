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

  InstallerLaunchClickListener(pmw_backuplist paramPmwBackuplist)
  {
    owner = paramPmwBackuplist;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Checks run in order: the context-menu setting wins, then root availability. Only without
    // both is the system installer opened.
    if (pmw_settings.isContextMenuEnabled(owner))
    {
      owner.registerForContextMenu(paramView);
      owner.openContextMenu(paramView);
      return;
    }
    if (ShellCommand.suAvailable)
    {
      owner.runOperation(AppLocation.Unknown, true);
      return;
    }
    // With nothing selected the click does nothing.
    if (owner.selectedViews.size() == 0)
      return;
    String str1 = owner.recycleViews((View)owner.selectedViews.get(0));
    // E.g. selection "foo" gives "<dir>/foo/foo.apk", the same layout BackupListPopulator checks
    // for.
    String str2 = new StringBuilder(String.valueOf(pmw_settings.getSkinName(owner))).append("/").append(str1).append("/").append(str1).append(".apk").toString();
    Log.w("process_monitor_widget", new StringBuilder("Trying to launch installer for ").append(str2).toString());
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.setDataAndType(Uri.parse(new StringBuilder("file://").append(str2).toString()), "application/vnd.android.package-archive");
    owner.startActivity(localIntent);
  }
}
