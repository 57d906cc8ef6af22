package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.util.Log;

final class RefreshRateChangeListener implements OnPreferenceChangeListener {
	final pmw_settings settings;

	RefreshRateChangeListener(final pmw_settings pmwsettings) {
		settings = pmwsettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference p, final Object newval) {
		// A non-numeric value throws here, before the rate is logged or applied. Any integer is
		// accepted.
		int i = Integer.parseInt((String) newval);
		Log.i("process_monitor_widget", "New activity refresh rate: " + i);
		// The preference stores the value itself; this only refreshes the low-value warning in
		// the summary.
		pmw_settings.setSummaryForTemp30(settings, p, i);
		return true;
	}
}
