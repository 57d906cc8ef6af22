/*
 * Opens the context menu for the clicked view, unless SettingCache reports the setting enabled for
 * this activity, in which case only a short locked-menu toast appears.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class ContextMenuClickListener implements View.OnClickListener {
	
	ContextMenuClickListener(pmw_applist pmw_applist) {
		applist = pmw_applist;
	}
	
	@Override
	public final void onClick(View v) {
		if (SettingCache.isEnabled(applist)) {
			Toast.makeText(applist, applist.getString(StringIds.pmw_menu_locked), Toast.LENGTH_SHORT).show();
		} else {
			applist.registerForContextMenu(v);
			applist.openContextMenu(v);
		}
	}
	
	final pmw_applist applist;
}
