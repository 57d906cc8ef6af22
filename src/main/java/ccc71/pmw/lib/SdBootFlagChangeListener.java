/*
 * Handles the SD boot list preference. Value 2 writes boot scripts for the current read-ahead size
 * and the current I/O scheduler, and any other value removes both scripts. Each tuner call
 * receives the handler given at construction, and the summary shows the chosen entry.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.ReadAheadTuner;

final class SdBootFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final Handler handler;
	private final ListPreference preference;

	SdBootFlagChangeListener(final pmw_settings pmwsettings, final Handler handler,
			final ListPreference preference) {
		owner = pmwsettings;
		this.handler = handler;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newval) {
		int i = Integer.parseInt((String) newval);

		// Fresh tuners are built on each change, and the script branch reads the live read-ahead
		// and scheduler values from them. The written scripts therefore capture the settings in
		// force at that moment.
		ReadAheadTuner tuner = new ReadAheadTuner();
		IoSchedulerTuner sched = new IoSchedulerTuner();

		if (i == 2) {
			Log.i("process_monitor_widget", "New SD boot flag ON (script)");
			tuner.writeParamScript(owner, Integer.valueOf(tuner.getReadAheadKb()), handler);
			sched.writeParamScript(owner, sched.getCurrentScheduler(), handler);
		} else {
			Log.i("process_monitor_widget", "New SD boot flag (no script): " + i);
			tuner.removeScript(handler);
			sched.removeScript(handler);
		}
		this.preference.setSummary(this.preference.getEntries()[i]);

		return true;
	}
}
