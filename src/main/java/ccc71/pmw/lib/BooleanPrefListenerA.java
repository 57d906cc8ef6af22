package ccc71.pmw.lib;

import android.preference.Preference;

final class BooleanPrefListenerA implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	BooleanPrefListenerA(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		boolean val = (Boolean) newval;
		// Stores prefs_flag for the current widget; returning true accepts the change.
		pmw_settings.setFlagAt(owner, pmw_settings.widgetId, val);
		return true;
	}
}
