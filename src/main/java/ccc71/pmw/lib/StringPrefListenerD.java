package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefListenerD implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	StringPrefListenerD(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		String val = (String) newval;
		// Stores the new legend mode for the current widget; returning true accepts it.
		pmw_settings.setLegendMode(owner, pmw_settings.widgetId, val);

		return true;
	}
}
