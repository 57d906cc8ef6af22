package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class ProcessLogcatClickListener implements View.OnClickListener {

	final pmw_process process;
	ProcessLogcatClickListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		//open log activity
		try {
			Intent i = new Intent();
			// Targets pmw_logcat inside this app's own package by class name.
			i.setClassName(process.getPackageName(), process.getPackageName() + ".pmw_logcat");
			// Prefers this activity's pid string and falls back to processInfo.pidString when it is
			// null or empty.
			i.putExtra("ccc71.pmw.pid", (process.pid != null && process.pid.length() != 0 ? process.pid : process.processInfo.pidString));
			process.startActivity(i);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to start log activity: " + e.getMessage());
		}
	}

}
