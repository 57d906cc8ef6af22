package ccc71.pmw.lib;

import android.preference.Preference;

final class BooleanPrefListenerB implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	BooleanPrefListenerB(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		// Stores prefs_alt_flag for the current widget; returning true accepts the change.
		boolean val = (Boolean) newval;
		pmw_settings.setAltFlagAt(owner, pmw_settings.widgetId, val);

		return true;
	}
}
