/*
 * Handles a change of the all-CPU online list preference. It hands the parsed value to a
 * CpuOnlineFlagTask, which does the CPU work on its own thread, and sets the summary at once
 * without waiting for that work.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;

final class CpuOnlineChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final ListPreference preference;
	private final ccc71.pmw.backup.CpuManager cpuSettings;

	CpuOnlineChangeListener(final pmw_settings pmwsettings, final ListPreference preference,
			final ccc71.pmw.backup.CpuManager cpuSettings) {
		owner = pmwsettings;
		this.preference = preference;
		this.cpuSettings = cpuSettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newval) {
		int i = Integer.parseInt((String) newval);

		// No reference is kept, because the task starts its own thread when it is constructed.
		new CpuOnlineFlagTask(this, i, cpuSettings);
		this.preference.setSummary(this.preference.getEntries()[i]);

		return true;
	}
}
