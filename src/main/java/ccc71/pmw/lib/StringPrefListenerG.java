package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefListenerG implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	StringPrefListenerG(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new color mode for the current widget; returning true accepts it.
		pmw_settings.setColorMode(owner, pmw_settings.widgetId, val);
		return true;
	}
}
