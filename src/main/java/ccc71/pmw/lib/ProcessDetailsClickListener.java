/*
 * Opens the activity named by the package name plus .pmw_process for the selected app, passing its
 * package name as an extra; a failed launch is only logged.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ProcessDetailsClickListener implements View.OnClickListener {
	public final void onClick(View v) {
		Intent ps_intent = new Intent();
		ps_intent.setClassName(this.activity.getPackageName(), this.activity.getPackageName() + ".pmw_process");
		ps_intent.putExtra("ccc71.pmw.packagename", this.activity.selectedApp.packageName);
		try {
			this.activity.startActivity(ps_intent);
		}
		catch (Exception ex) {
			Log.e("process_monitor_widget", "Could not launch package process details");
		}
	}

	ProcessDetailsClickListener(pmw_applist activity2) {
		this.activity = activity2;
	}

	private final pmw_applist activity;
}
