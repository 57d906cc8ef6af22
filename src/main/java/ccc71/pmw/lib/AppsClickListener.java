/*
 * Opens the apps screen on click. The class name is built from the monitor's package name plus a
 * fixed suffix.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class AppsClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	AppsClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View v) {
		try 
		{	
			Intent myIntent = new Intent();
			myIntent.setClassName(monitor.getPackageName(), monitor.getPackageName()+".pmw_apps");
			monitor.startActivity(myIntent);
		}
		catch (Exception e)
		{
			android.util.Log.e("process_monitor_widget", "Error launching activity:"+e.getMessage());
		}
	}
}
