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
		// The dialog opens with the color stored for the current widget, and the chosen color is
		// passed to colorListener.
		new ColorPickerDialog(settings, colorListener, pmw_settings.getColor(settings, pmw_settings.widgetId)).show();
    	return true;
    }
}
