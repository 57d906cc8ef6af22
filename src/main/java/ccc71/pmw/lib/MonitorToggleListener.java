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
		// showHidden is static, so one flag is shared by every monitor. Each branch changes
		// the stored setting and the field together.
		if (pmw_monitor.showHidden) { // on
			pmw_settings.setSecondarySwitch(monitor, false);
	    	pmw_monitor.showHidden = false;
		    ((Button) monitor.findViewById(LayoutIds.button_show_hidden)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_hidden_off, 0, 0);
		    monitor.updateProcessList(false);
		    monitor.updateGraph(false);
		} else {
	    	pmw_settings.setSecondarySwitch(monitor, true);
	    	pmw_monitor.showHidden = true;
	    	((Button) monitor.findViewById(LayoutIds.button_show_hidden)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_hidden_on, 0, 0);
		    // Turning on starts a background refresh instead of redrawing the current list and
		    // graph.
		    monitor.refreshInBackground(false);
		}
	} 

}
