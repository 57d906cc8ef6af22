package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

/**
 * Toggles showExcluded. Each branch writes the stored setting and the field together, swaps the
 * button icon, then redraws the list and graph with false.
 */
final class OptionToggleListener implements View.OnClickListener {
	final pmw_monitor	monitor;
	
	OptionToggleListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		if (monitor.showExcluded) { // on
			pmw_settings.setMainSwitch(monitor, false);
			monitor.showExcluded = false;
			
			((Button) monitor.findViewById(LayoutIds.button_show_excluded)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_excluded_off, 0, 0);

			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		} else { // off
			pmw_settings.setMainSwitch(monitor, true);
			monitor.showExcluded = true;
			
			((Button) monitor.findViewById(LayoutIds.button_show_excluded)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_excluded_on, 0, 0);
			
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		}
	} 

}
