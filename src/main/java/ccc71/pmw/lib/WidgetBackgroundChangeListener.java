/*
 * Stores the chosen list index through setGraphHeight for the current widget. It then shows the
 * matching image from row 3 of pmw_widget.imageIds as the list's dialog icon.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class WidgetBackgroundChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final Preference preference;

	WidgetBackgroundChangeListener(final pmw_settings pmwsettings, final Preference preference) {
		owner = pmwsettings;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference t, final Object newval) {
		int i = Integer.parseInt((String) newval);
		Log.i("process_monitor_widget", "New widget bg: " + i);

		// The index also has to be valid for imageIds[3], or the icon lookup fails after the value
		// is already saved.
		pmw_settings.setGraphHeight(owner, pmw_settings.widgetId, i);

		((ListPreference) preference).setDialogIcon(owner.getResources()
				.getDrawable(pmw_widget.imageIds[3][i]));
		return true;
	}
}
