package ccc71.pmw.lib;

import android.preference.Preference;

import ccc71.utils.ColorPickerDialog;
import ccc71.utils.OnColorChangeListener;

final class ColorPickerClickListener implements Preference.OnPreferenceClickListener {
	private final OnColorChangeListener colorListener;
	final pmw_settings settings;
	
	ColorPickerClickListener(final pmw_settings settings2, final OnColorChangeListener newColorListener) {
		super();
		settings = settings2;
		colorListener = newColorListener;
	}

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// The dialog opens with the secondary graph colour stored for the current widget (this
		// listener is attached to prefs_secondary_graph_color), and the chosen colour is passed to
		// colorListener. Returning true marks the click as handled.
		ColorPickerDialog cpd = new ColorPickerDialog(settings, colorListener, pmw_settings.getSecondaryGraphColor(settings, pmw_settings.widgetId));
		cpd.show();
		return true;
	}
}
