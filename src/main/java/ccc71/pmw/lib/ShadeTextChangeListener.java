package ccc71.pmw.lib;

import android.preference.Preference;

final class ShadeTextChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	ShadeTextChangeListener(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		boolean val = (Boolean) newval;
		// Stores the shade flag for the current widget; returning true accepts the change.
		pmw_settings.setShadeText(owner, pmw_settings.widgetId, val);
		return true;
	}
}
