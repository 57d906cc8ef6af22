/*
 * Opens the analyzer list screen when a view is clicked. The target activity is found by class
 * name inside the monitor's own package.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class AnalyzerClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	AnalyzerClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View arg0) {
		try 
		{	
			Intent myIntent = new Intent();
			myIntent.setClassName(monitor.getPackageName(), monitor.getPackageName()+".pmw_analyzer_list");
			monitor.startActivity(myIntent);
		}
		catch (Exception e)
		{
			android.util.Log.e("process_monitor_widget", "Error launching activity:"+e.getMessage());
		}
	}
}
