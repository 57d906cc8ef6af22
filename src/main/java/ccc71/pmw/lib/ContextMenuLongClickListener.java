/*
 * Long-click handler for pmw_backuplist views. When SettingCache reports actions as locked it only
 * shows a toast. Otherwise it registers the view for a context menu and opens that menu at once.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class ContextMenuLongClickListener implements
		android.view.View.OnLongClickListener {
	final pmw_backuplist backupList;

	ContextMenuLongClickListener(pmw_backuplist pmw_backuplist1) {
		backupList = pmw_backuplist1;
	}

	@Override
	public final boolean onLongClick(View view) {
		if (SettingCache.isEnabled(backupList))
			Toast.makeText(backupList,
					backupList.getString(StringIds.actionLocked), Toast.LENGTH_SHORT).show();
		else {
			backupList.registerForContextMenu(view);
			backupList.openContextMenu(view);
		}
		// Returns true in both cases, so the long click is always consumed.
		return true;
	}
}
