package ccc71.pmw.lib;

import android.preference.Preference;

final class IntPrefListenerC implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	IntPrefListenerC(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		int val = Integer.parseInt((String) newval);
		// Parses the graph maximum as an integer and stores it for the current widget.
		pmw_settings.setGraphMax(owner, pmw_settings.widgetId, val);
		return true;
	}
}
