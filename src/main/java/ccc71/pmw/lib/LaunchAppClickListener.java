/*
 * Starts the launcher activity of the package of the process being shown, and does nothing when no
 * process is known.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class LaunchAppClickListener implements View.OnClickListener {
	final pmw_logcat	logcat;

	LaunchAppClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		if (this.logcat.processInfo != null) {
			String pname = this.logcat.processInfo.packageName;
			try {
				// A package without a launch activity gives a null intent. The start then fails
				// and the failure is only logged.
				Intent intent = this.logcat.getPackageManager().getLaunchIntentForPackage(pname);
				this.logcat.startActivity(intent);
			} catch (Exception e) {
				Log.e("process_monitor_widget", "Failed to start activity "+pname+": "+e.getMessage());
			}
		}
	}

}
