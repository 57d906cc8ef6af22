/*
 * Saves the chosen value through setBootState for the current widget. The summary then shows the
 * off text for 0 and the on text for any other number.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class WidgetLabelChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final ListPreference preference;

	WidgetLabelChangeListener(final pmw_settings pmwsettings, final ListPreference preference) {
		owner = pmwsettings;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {
		// The string is parsed only after it is logged, so a non-numeric value throws
		// NumberFormatException before anything is saved.
		String i = (String) newval;
		Log.i("process_monitor_widget", "New widget label: " + i);

		pmw_settings.setBootState(owner, pmw_settings.widgetId, Integer.parseInt(i));

		if (Integer.parseInt(i) == 0)
			preference.setSummary(R.string.boot_state_off_summary);
		else
			preference.setSummary(R.string.boot_state_on_summary);

		return true;
	}
}
