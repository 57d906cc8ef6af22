/*
 * Value listener for the graph view's slider. A float value is saved as the font scale setting and
 * the graph title is redrawn; integer values are ignored.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.utils.ViewValueListener;

final class SliderListener implements ViewValueListener {

	final pmw_process process;
	SliderListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void setIntValue(View sender, int value) {
	}

	/**{@inheritDoc}*/
	@Override
	public final void setFloatValue(View sender, float value) {
		pmw_settings.setFontScale(process, value);
		//refresh UI
		process.updateGraphTitle();
	}

}
