package ccc71.pmw.lib;

import android.preference.Preference;

final class RefreshRateChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	RefreshRateChangeListener(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		int val = Integer.parseInt((String) newval);
		// Parses the rate as an integer and stores it for the current widget.
		pmw_settings.setRefreshRate(owner, pmw_settings.widgetId, val);
		return true;
	}
}
