/*
 * Stores a float from a value control as the font-scale setting and then retitles the monitor
 * graph.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.utils.ViewValueListener;

final class OpacityChangeListener implements ViewValueListener {
	final pmw_monitor monitor;

	OpacityChangeListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Integer values are ignored.
	 */
	@Override
	public final void setIntValue(View v, int value) {
	}

	@Override
	public final void setFloatValue(View v, float value) {
		pmw_settings.setFontScale(monitor, value);		
		monitor.updateGraphTitle();
	}
}
