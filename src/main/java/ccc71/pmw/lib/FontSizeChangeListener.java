package ccc71.pmw.lib;

import android.preference.Preference;

final class FontSizeChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	FontSizeChangeListener(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new font size for the current widget; returning true accepts it.
		pmw_settings.setFontSize(owner, pmw_settings.widgetId, val);
		return true;
	}
}
