package ccc71.pmw.lib;

import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

final class SysCtlBootFlagChangeListener implements Preference.OnPreferenceChangeListener {
	final pmw_settings owner;
	private final ccc71.pmw.backup.SysctlScriptGenerator sysCtlSettings;
	private final Handler handler;
	private final ListPreference preference;

	SysCtlBootFlagChangeListener(final pmw_settings pmwsettings,
			final ccc71.pmw.backup.SysctlScriptGenerator sysCtlSettings, final Handler handler,
			final ListPreference preference) {
		owner = pmwsettings;
		this.sysCtlSettings = sysCtlSettings;
		this.handler = handler;
		this.preference = preference;
	}

	@Override
	public final boolean onPreferenceChange(final Preference preference, final Object newval) {
		int i = Integer.parseInt((String) newval);

		// Value 2 installs the sysctl boot script (runCopyTask writes it), and any other value
		// removes it (runRemoveTask deletes it). Both calls receive the handler given at construction.
		if (i == 2) {
			Log.i("process_monitor_widget", "New SysCtl boot flag ON (script)");
			sysCtlSettings.runCopyTask(handler);
		} else {
			Log.i("process_monitor_widget", "New SysCtl boot flag (no script): " + i);
			sysCtlSettings.runRemoveTask(handler);
		}
		// The summary lookup uses the value as an index, so it must match an entry.
		this.preference.setSummary(this.preference.getEntries()[i]);

		return true;
	}
}
