package ccc71.pmw.lib;

import android.preference.Preference;

final class BaseFontSizeChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	BaseFontSizeChangeListener(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new base font size for the current widget; returning true accepts it.
		pmw_settings.setBaseFontSize(owner, pmw_settings.widgetId, val);

		return true;
	}
}
