/*
 * Stores any changed string preference as the profile value for the current widget id, and accepts
 * the change by returning true.
 */
package ccc71.pmw.lib;

import android.preference.Preference;

final class StringPrefChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings settings;

    StringPrefChangeListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }
    
	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		// newValue must be a String; widgetId is read from the static field at the moment the
		// change happens.
		pmw_settings.setProfileValue(settings, pmw_settings.widgetId, (String) newValue);
		return true;
	}
}
