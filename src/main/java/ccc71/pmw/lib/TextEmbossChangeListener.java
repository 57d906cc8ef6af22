package ccc71.pmw.lib;

import android.preference.Preference;

final class TextEmbossChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;

	TextEmbossChangeListener(final pmw_settings pmwsettings) {
		owner = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {

		// Stores the emboss flag for the current widget; returning true accepts the change.
		boolean val = (Boolean) newval;
		pmw_settings.setTextEmboss(owner, pmw_settings.widgetId, val);

		return true;
	}
}
