/*
 * Click handler that opens the system settings screen for the shown process's package through
 * pmw_process.openAppSettings. Any exception is logged rather than thrown from the click.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.view.View;

final class AppSettingsClickListener implements View.OnClickListener {

	final pmw_process process;
	AppSettingsClickListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		try {
			pmw_process.openAppSettings(process, process.processInfo.packageName);
		} catch (Exception e) {
			// A null processInfo makes the call above throw, so this log message must not
			// dereference it.
			if (process.processInfo != null)
				Log.e("process_monitor_widget", "Failed to start settings activity for " + process.processInfo.packageName + ": " + e.getMessage());
			else 
				Log.e("process_monitor_widget", "Failed to start settings activity for unknown package: " + e.getMessage());
		}
	}

}
