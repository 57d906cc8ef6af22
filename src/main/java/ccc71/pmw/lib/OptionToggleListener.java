package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

/**
 * Toggles optionEnabled. Each branch writes the stored setting and the field together, swaps the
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
		if (monitor.optionEnabled) { // on
			pmw_settings.setOptionEnabled(monitor, false);
			monitor.optionEnabled = false;
			
			((Button) monitor.findViewById(ViewIds.optionButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.optionOff, 0, 0);

			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		} else { // off
			pmw_settings.setOptionEnabled(monitor, true);
			monitor.optionEnabled = true;
			
			((Button) monitor.findViewById(ViewIds.optionButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.optionOn, 0, 0);
			
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		}
	} 

}
