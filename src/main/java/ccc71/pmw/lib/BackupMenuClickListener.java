/*
 * Click handler for the backup list menu button. It opens the view's context menu unless
 * SettingCache reports the lock setting enabled, in which case it shows a short "menu locked"
 * toast instead.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class BackupMenuClickListener
  implements View.OnClickListener
{
  final pmw_backuplist owner;

  BackupMenuClickListener(pmw_backuplist owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    if (SettingCache.isEnabled(owner))
    {
      Toast.makeText(owner, owner.getString(StringIds.pmw_menu_locked), Toast.LENGTH_SHORT).show();
      return;
    }
    // The view is registered first because openContextMenu shows only a menu for a registered
    // view.
    owner.registerForContextMenu(view);
    owner.openContextMenu(view);
  }
}
