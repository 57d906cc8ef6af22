package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

/**
 * Toggles showTotal. Each branch writes the stored setting and the field together, swaps the
 * button icon, then redraws the list and graph with false.
 */
final class SettingToggleListener implements View.OnClickListener {

	final pmw_monitor	monitor;
	SettingToggleListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		if (monitor.showTotal) { // on
			pmw_settings.setCacheEnabled(monitor, false);
			monitor.showTotal = false;
			
			((Button) monitor.findViewById(LayoutIds.button_show_total)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_total_off, 0, 0);
		
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		} else { // off
			pmw_settings.setCacheEnabled(monitor, true);
			monitor.showTotal = true;
			
			((Button) monitor.findViewById(LayoutIds.button_show_total)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_total_on, 0, 0);
			
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		}
	} 
}
