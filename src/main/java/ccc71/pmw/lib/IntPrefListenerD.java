package ccc71.pmw.lib;

import android.preference.Preference;

final class IntPrefListenerD implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	IntPrefListenerD(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		int val = Integer.parseInt((String) newval);
		// Parses the graph minimum as an integer and stores it for the current widget.
		pmw_settings.setGraphMin(owner, pmw_settings.widgetId, val);
		return true;
	}
}
