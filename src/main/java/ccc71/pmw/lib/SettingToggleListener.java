package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

/**
 * Toggles settingEnabled. Each branch writes the stored setting and the field together, swaps the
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
		if (monitor.settingEnabled) { // on
			pmw_settings.setSettingEnabled(monitor, false);
			monitor.settingEnabled = false;
			
			((Button) monitor.findViewById(ViewIds.settingButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.settingOff, 0, 0);
		
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		} else { // off
			pmw_settings.setSettingEnabled(monitor, true);
			monitor.settingEnabled = true;
			
			((Button) monitor.findViewById(ViewIds.settingButton)).setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.settingOn, 0, 0);
			
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		}
	} 
}
