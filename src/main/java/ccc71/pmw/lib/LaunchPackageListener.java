/*
 * Launches the app selected in pmw_applist through its package launch intent. Nothing happens when
 * no app is selected, and a failure is only logged.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class LaunchPackageListener implements View.OnClickListener {

	final pmw_applist applist;

	LaunchPackageListener(pmw_applist list) {
		applist = list;
	}

	public final void onClick(View view) {
		if (applist.selectedApp != null) {
			try {
				Intent intent = applist.packageManager.getLaunchIntentForPackage(applist.selectedApp.packageName);
				applist.startActivity(intent);
			} catch (Exception e) {
				Log.e("process_monitor_widget", "Could not launch package " + applist.selectedApp.packageName);
			}
		}
	}
}
