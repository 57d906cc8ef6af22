/*
 * Click handler that launches the shown process's app from its launch intent, logging any failure
 * instead of throwing.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class LaunchAppListener implements View.OnClickListener {

	final pmw_process	process;
	LaunchAppListener(pmw_process	process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		try {
			// packageManager is a static shared by all pmw_process instances and is filled lazily
			// on first use.
			if (pmw_process.packageManager == null)
				pmw_process.packageManager = process.getPackageManager();
			
			// The launch intent is looked up by processName, not packageName.
			Intent i = pmw_process.packageManager.getLaunchIntentForPackage(process.processInfo.processName);
			process.startActivity(i);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to start activity " + process.processInfo.processName + ": " + e.getMessage());
		}
	}
	
}
