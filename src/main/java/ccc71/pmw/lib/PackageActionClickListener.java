/*
 * Toggles whether the owner's selected app is frozen. It first requires ADB to be enabled, and it
 * passes appListUpdateHandler to the freeze or unfreeze call.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import ccc71.pmw.backup.PackageOps;

final class PackageActionClickListener
  implements View.OnClickListener
{
  final pmw_applist owner;

  PackageActionClickListener(pmw_applist owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    // When ADB is off, a toast explains the requirement and the package state stays unchanged.
    if (!PackageOps.isAdbEnabled(owner))
    {
      Toast.makeText(owner, owner.getString(StringIds.adbRequired), Toast.LENGTH_SHORT).show();
      return;
    }
    // The current frozen state decides the direction: a frozen app is unfrozen, and any other app
    // is frozen.
    if (PackageOps.isFrozen((Activity)owner, owner.selectedApp.packageName, (String)null))
    {
      PackageOps.unfreezeComponents(owner, owner.selectedApp, null, owner.appListUpdateHandler);
      return;
    }
    PackageOps.freezeComponents(owner, owner.selectedApp, null, owner.appListUpdateHandler);
  }
}
