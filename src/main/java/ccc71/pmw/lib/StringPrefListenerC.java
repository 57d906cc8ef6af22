package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefListenerC implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	StringPrefListenerC(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new bar style for the current widget; returning true keeps the preference value.
		pmw_settings.setBarStyle(owner, pmw_settings.widgetId, val);
		return true;
	}
}
