/*
 * Handles a change of the notification refresh rate by parsing the new value and passing it to
 * pmw_settings to update the preference summary.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.util.Log;

final class NotificationRateListener implements Preference.OnPreferenceChangeListener {
    final pmw_settings settings;

    NotificationRateListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }
    
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The value arrives as a String; a non-numeric one makes parseInt throw
        // NumberFormatException.
        final int newRateInt = Integer.parseInt((String) newValue);
        Log.i("process_monitor_widget","New notification refresh rate: "+newRateInt);
        pmw_settings.setSummaryForTemp5(settings, preference, newRateInt);
        return true;
    }
}
