/*
 * Runs when the color picker reports a choice. It saves the color for the widget being configured
 * and updates the preference summary.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import ccc71.utils.OnColorChangeListener;

/**
 * Stores the graph color with setGraphColor and previews it by tinting the whole summary text.
 */
final class GraphColorPickListener implements OnColorChangeListener {
    private final Preference preference;
	final pmw_settings settings;
    
	GraphColorPickListener(final pmw_settings settings2, final Preference preference2) {
		super();
	    settings = settings2;
	    preference = preference2;
	}
	
	@Override
	public final void onColorChanged(final int new_color) {
		// The color is saved under the static widgetId, the widget that pmw_settings is currently
		// editing.
		pmw_settings.setGraphColor(settings, pmw_settings.widgetId, new_color);
		final Spannable spannableTitle = new SpannableString(settings.getResources().getString(R.string.color_sample_text));
		// The span runs from 0 to the full length, so the whole sample text shows the new color.
		spannableTitle.setSpan(new ForegroundColorSpan(new_color), 0, spannableTitle.length(), 0);
		preference.setSummary(spannableTitle);
	}
}
