package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

final class MonitorToggleListener implements View.OnClickListener {
	
	final pmw_monitor	monitor;
	MonitorToggleListener(pmw_monitor monitor)
	{
		this.monitor = monitor;
	}

	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		// monitorEnabled is static, so one flag is shared by every monitor. Each branch changes
		// the stored setting and the field together.
		if (pmw_monitor.monitorEnabled) { // on
			pmw_settings.setMonitorEnabled(monitor, false);
	    	pmw_monitor.monitorEnabled = false;
		    ((Button) monitor.findViewById(ViewIds.monitorButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.monitorOff, 0, 0);
		    monitor.updateProcessList(false);
		    monitor.updateGraph(false);
		} else {
	    	pmw_settings.setMonitorEnabled(monitor, true);
	    	pmw_monitor.monitorEnabled = true;
	    	((Button) monitor.findViewById(ViewIds.monitorButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.monitorOn, 0, 0);
		    // Turning on starts a background refresh instead of redrawing the current list and
		    // graph.
		    monitor.refreshInBackground(false);
		}
	} 

}
