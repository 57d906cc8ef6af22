/*
 * Handles a change of the widget refresh rate by parsing the new value and passing it to
 * pmw_settings to update the preference summary.
 */
package ccc71.pmw.lib;

import android.preference.Preference;
import android.util.Log;

final class WidgetRateListener implements Preference.OnPreferenceChangeListener {
    final pmw_settings settings;

    WidgetRateListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }
    
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // parseInt throws NumberFormatException for a string that is not a whole number; any other
        // value is accepted.
        final int newRateInt = Integer.parseInt((String) newValue);
        Log.i("process_monitor_widget","New widget refresh rate: "+newRateInt);
        pmw_settings.setSummaryForTemp10(settings, preference, newRateInt);
        return true;
    }
}
