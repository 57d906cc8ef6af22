/*
 * Applies the all-CPU online flag on a background thread at normal priority. Value 1 removes the
 * alternate init script and applies the current script. Value 2 applies the current script and
 * installs the alternate init script. Any other value enables all CPUs and removes that script.
 */
package ccc71.pmw.lib;

import android.util.Log;

final class CpuOnlineFlagTask extends Thread {
	final CpuOnlineChangeListener parent;
	private final int flag;
	private final ccc71.pmw.backup.CpuManager cpuSettings;

	CpuOnlineFlagTask(final CpuOnlineChangeListener cpuOnlineChangeListener, final int i,
			final ccc71.pmw.backup.CpuManager cpuSettings) {
		setPriority(NORM_PRIORITY);
		parent = cpuOnlineChangeListener;
		flag = i;
		this.cpuSettings = cpuSettings;
		// Started only once the fields are set, so run never sees them unassigned.
		start();
	}

	@Override
	public final void run() {
		// Any exception is only logged, so a failure here gives no feedback in the settings
		// screen.
		try {
			if (flag == 1) {
				Log.i("process_monitor_widget", "ALL CPU boot flag ON (no script)");
				cpuSettings.removeAltInitScript(parent.owner);
				cpuSettings.applyCurrentScript(true);
			} else if (flag == 2) {
				Log.i("process_monitor_widget", "ALL CPU boot flag ON (script)");
				cpuSettings.applyCurrentScript(true);
				cpuSettings.installAltInitScript(parent.owner);
			} else {
				Log.i("process_monitor_widget", "ALL CPU boot flag OFF");
				ccc71.pmw.backup.CpuManager.enableAllCpus();
				cpuSettings.removeAltInitScript(parent.owner);
			}
		} catch (Exception ex) {
			Log.e("process_monitor_widget", "Failed to set CPU online flag", ex);
		}
	}
}
