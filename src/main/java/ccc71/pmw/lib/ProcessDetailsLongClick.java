/*
 * Builds an explicit intent for pmw_process in this app's package and passes the row's package
 * name and an activities flag.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Long press on an app row of the event list: opens pmw_process for the row's package.
 */
final class ProcessDetailsLongClick implements View.OnLongClickListener {
	final pmw_event_apps activity;

	ProcessDetailsLongClick(pmw_event_apps activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		// The tag is the AppEntry that AppListLoadTask put on the row.
		AppEntry app = (AppEntry) v.getTag();
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".pmw_process");
		intent.putExtra("ccc71.pmw.packagename", app.packageName);
		intent.putExtra("ccc71.pmw.activities", true);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Could not launch package process details");
		}
		// Returning true consumes the long press, so the row's tap listener does not also expand
		// the row.
		return true;
	}
}
