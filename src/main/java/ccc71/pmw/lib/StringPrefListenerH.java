package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefListenerH implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	StringPrefListenerH(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new format mode for the current widget; returning true accepts it.
		pmw_settings.setFormatMode(owner, pmw_settings.widgetId, val);
		return true;
	}
}
