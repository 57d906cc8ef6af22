/*
 * Saves the chosen index through setGraphScale for the current widget. Unless the index is -1, it
 * also shows the matching status icon as the list's dialog icon.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class WidgetIconChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final Preference preference;

	WidgetIconChangeListener(final pmw_settings pmwsettings, final Preference preference) {
		owner = pmwsettings;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {
		int i = Integer.parseInt((String) newval);
		Log.i("process_monitor_widget", "New widget icon: " + i);

		pmw_settings.setGraphScale(owner, pmw_settings.widgetId, i);

		// The value -1 is still saved but has no icon, so the dialog keeps its previous one.
		if (i != -1) {
			((ListPreference) preference).setDialogIcon(owner.getResources()
					.getDrawable(pmw_widget.statusIcons[i]));
		}
		return true;
	}
}
