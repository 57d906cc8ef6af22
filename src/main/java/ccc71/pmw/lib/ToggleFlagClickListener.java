/*
 * Flips the activity's toggle state and refreshes the menu button, unless SettingCache blocks
 * actions, in which case a toast is shown.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

final class ToggleFlagClickListener implements View.OnClickListener {
	public void onClick(View v) {
		if(SettingCache.isEnabled(activity)) {
			Toast.makeText(activity, (CharSequence)activity.getString(ResourceIds.action_blocked), Toast.LENGTH_SHORT).show();
		}
		else {
			activity.toggleState = !activity.toggleState? true:false;
			pmw_applist.updateMenuButton(activity);
		}
	}

	ToggleFlagClickListener(final pmw_applist activity) {
		super();
		this.activity = activity;
	}

	final pmw_applist activity;
}
