/*
 * Opens the schedule dialog on click, with a DialogDismissListener that refreshes status when it
 * closes. If SettingCache.isEnabled reports true, it shows a short toast instead.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

/**
 * Opens the schedule dialog
 */
final class ShowDialogClickListener implements View.OnClickListener {
	final pmw_easy_apps activity;

	ShowDialogClickListener(pmw_easy_apps activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (SettingCache.isEnabled(activity)) {
			Toast.makeText(activity, activity.getString(ResourceIds.scheduleUnavailableText), Toast.LENGTH_SHORT).show();
		} else {
			ScheduleDialog dialog = new ScheduleDialog(activity);
			DialogInterface.OnDismissListener listener = new DialogDismissListener(this);
			dialog.setOnDismissListener(listener);
			dialog.show();
		}
	}
}
