package ccc71.pmw.lib;

import ccc71.pmw.backup.SysctlScriptGenerator;
import ccc71.utils.android.BackgroundTask;

final class ApplyChangesTask extends BackgroundTask {
	final pmw_sysctl activity;

	ApplyChangesTask(pmw_sysctl pmwSysctl) {
		this.activity=pmwSysctl;
	}

	@Override
	protected final Object doInBackground(Object[] paramArrayOfVoid) {
		SysctlScriptGenerator sg = new SysctlScriptGenerator(this.activity);
		// Writes the sysctl init.d script off the UI thread, with no handler to report to.
		sg.runCopyTask(null);
		return null;
	}
}
