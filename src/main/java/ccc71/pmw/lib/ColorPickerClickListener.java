package ccc71.pmw.lib;

import android.preference.Preference;

import ccc71.utils.ColorPickerDialog;
import ccc71.utils.OnColorChangeListener;

final class ColorPickerClickListener implements Preference.OnPreferenceClickListener {
	final pmw_settings owner;
	private final OnColorChangeListener listener;
	
	ColorPickerClickListener(final pmw_settings settings, final OnColorChangeListener listener2) {
		this.owner = settings;
		this.listener = listener2;
	}

	@Override
	public final boolean onPreferenceClick(final Preference arg0) {
		// Seeds the picker with the colour stored for the current widget. Returning true marks the
		// click as handled.
		ColorPickerDialog cpd = new ColorPickerDialog(this.owner, this.listener, pmw_settings.getColorSetting(owner, pmw_settings.widgetId));
		cpd.show();
		return true;
	}
}
