package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefListenerB implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	StringPrefListenerB(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new boost level for the current widget; returning true accepts it.
		pmw_settings.setBoostLevel(owner, pmw_settings.widgetId, val);

		return true;
	}
}
