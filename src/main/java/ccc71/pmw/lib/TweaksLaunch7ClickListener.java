/*
 * Opens the tweaks screen on click with a tweak_id extra of 7, resolving it by class name in the
 * monitor's package.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class TweaksLaunch7ClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	TweaksLaunch7ClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View v) {
		try 
		{	
			Intent myIntent = new Intent();
			myIntent.setClassName(monitor.getPackageName(), monitor.getPackageName()+".pmw_tweaks");
			myIntent.putExtra("ccc71.pmw.tweak_id", 7);
			monitor.startActivity(myIntent);
		}
		catch (Exception e)
		{
			android.util.Log.e("process_monitor_widget", "Error launching process details:"+e.getMessage());
		}
	}
}
