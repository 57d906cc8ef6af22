/*
 * Opens the tweaks screen on click with no tweak id extra, resolving it by class name in the
 * monitor's package.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class TweaksClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	TweaksClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View v) {
		try 
		{	
			Intent myIntent = new Intent();
			myIntent.setClassName(monitor.getPackageName(), monitor.getPackageName()+".pmw_tweaks");
			monitor.startActivity(myIntent);
		}
		catch (Exception e)
		{
			android.util.Log.e("process_monitor_widget", "Error launching activity:"+e.getMessage());
		}
	}
}
