/*
 * Takes the color picked in a dialog and stores it for the widget whose id pmw_settings.widgetId
 * holds at that moment, so that static must already name the widget being edited.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import ccc71.utils.OnColorChangeListener;

/**
 * Saves the widget's secondary graph color and shows a preview of it by tinting the summary text.
 */
final class SecondaryGraphColorPickListener implements OnColorChangeListener {
    private final Preference preference;
    final pmw_settings settings;

    SecondaryGraphColorPickListener(final pmw_settings settings2, final Preference preference2) {
	super();
        settings = settings2;
        preference = preference2;
    }
    
    @Override
    public final void onColorChanged(final int new_color) {
    	pmw_settings.setSecondaryGraphColor(settings, pmw_settings.widgetId, new_color);
    	final Spannable spannableTitle = new SpannableString(settings.getResources().getString(R.string.color_sample_text));
    	// The span covers the whole sample text, from 0 to its length, so every character shows
    	// the picked color.
    	spannableTitle.setSpan(new ForegroundColorSpan(new_color), 0, spannableTitle.length(), 0);
    	preference.setSummary(spannableTitle);
    }
}
