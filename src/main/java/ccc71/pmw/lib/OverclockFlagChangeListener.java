/*
 * Responds to the disable-overclock switch. Turning it on enables the managed list preference and
 * installs its init script if the list holds "2", then renames the overclock binary away on a
 * minimum-priority thread. Turning it off removes that script if the list holds "2", and disables
 * the list and resets it to "0" where voltage control is unsupported. It then restores the binary
 * on a minimum-priority thread.
 */
package ccc71.pmw.lib;

import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class OverclockFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final ListPreference preference;
	private final ccc71.pmw.backup.CpuManager cpuSettings;

	OverclockFlagChangeListener(final pmw_settings pmwsettings, final ListPreference preference,
			final ccc71.pmw.backup.CpuManager cpuSettings) {
		owner = pmwsettings;
		this.preference = preference;
		this.cpuSettings = cpuSettings;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newval) {
		boolean i = (Boolean) newval;
		Log.i("process_monitor_widget", "New disable OC flag: " + i);

		Thread t;
		if (i) {
			// The fixed summary is replaced right away by the selected entry's label, so only the
			// entry label stays visible.
			this.preference.setSummary(StringIds.ocDisabledSummary);
			this.preference.setEnabled(true);
			this.preference.setSummary(this.preference.getEntry());
			if (this.preference.getValue().equals("2"))
				cpuSettings.installInitScript(owner);
			t = new DisableOverclockScriptThread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			this.preference.setSummary(StringIds.ocEnabledSummary);
			// The init script is removed before an unsupported voltage control resets the value
			// to "0".
			if (this.preference.getValue().equals("2"))
				cpuSettings.removeInitScript(owner);
			if (!ccc71.pmw.backup.CpuManager.isVoltageControlSupported()) {
				this.preference.setEnabled(false);
				this.preference.setValue("0");
			}
			t = new EnableOverclockScriptThread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();

		}
		return true;
	}
}
