/*
 * On a long click, opens the row's context menu unless SettingCache blocks actions, in which case
 * a short toast is shown.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class LongClickMenuListener implements View.OnLongClickListener {
	public boolean onLongClick(View v) {
		if(SettingCache.isEnabled(activity)) {
			Toast.makeText(activity, (CharSequence)activity.getString(ResourceIds.action_blocked), Toast.LENGTH_SHORT).show();
		}
		else {
			activity.registerForContextMenu(v);
			activity.openContextMenu(v);
		}
		// Always consumes the long click, so no plain click follows.
		return true;
	}

	LongClickMenuListener(final pmw_applist activity) {
		super();
		this.activity = activity;
	}

	final pmw_applist activity;
}
