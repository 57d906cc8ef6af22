/*
 * Opens the process details screen for the clicked row. The view id is taken as the pid and sent
 * as a string extra.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class TweakClickListenerTwo implements View.OnClickListener {
	final pmw_memory_tweak tweakActivity;

	TweakClickListenerTwo(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}

	@Override
	public final void onClick(View arg0) {
		// The launch is logged at warning level before the attempt, so the log shows it even if
		// starting the activity fails.
		android.util.Log.w("process_monitor_widget", "Launching process details on pid " + arg0.getId()); 
		try
		{	
			Intent myIntent = new Intent();
			myIntent.setClassName(tweakActivity.getPackageName(), tweakActivity.getPackageName()+".pmw_process");
			myIntent.putExtra("ccc71.pmw.pid", String.valueOf(arg0.getId()));
			tweakActivity.startActivity(myIntent);
		}
		catch (Exception e)
		{
			android.util.Log.e("process_monitor_widget", "Error launching process details:"+e.getMessage());
		}
	}
}
