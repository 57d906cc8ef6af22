/*
 * Reacts to a change of the CPU boot list preference. Value 2 installs the CPU init script through
 * CpuManager, and any other value removes it. Either way the summary then shows the entry label
 * for the chosen index.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class CpuBootFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final ccc71.pmw.backup.CpuManager cpuSettings;
	private final ListPreference preference;

	CpuBootFlagChangeListener(final pmw_settings pmwsettings,
			final ccc71.pmw.backup.CpuManager cpuSettings, final ListPreference preference) {
		owner = pmwsettings;
		this.cpuSettings = cpuSettings;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newval) {
		// The parsed value is also used below as an index into the preference entries, so it has
		// to fall inside that array or the summary update throws.
		int i = Integer.parseInt((String) newval);

		if (i == 2) {
			Log.i("process_monitor_widget", "New CPU boot flag ON (script)");
			cpuSettings.installInitScript(owner);
		} else {
			Log.i("process_monitor_widget", "New CPU boot flag (no script): " + i);
			cpuSettings.removeInitScript(owner);
		}

		this.preference.setSummary(this.preference.getEntries()[i]);

		return true;
	}
}
