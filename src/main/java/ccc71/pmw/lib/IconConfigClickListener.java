package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings activity (ccc71.pmw.icons.pmw_preferences) of the pack whose list index is
 * the icon's id.
 */
final class IconConfigClickListener implements View.OnClickListener {
	final pmw_icon_package_list activity;

	IconConfigClickListener(pmw_icon_package_list activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.setClassName((String)activity.packageNames.get(v.getId()), "ccc71.pmw.icons.pmw_preferences");
		activity.startActivity(intent);
	}
}
