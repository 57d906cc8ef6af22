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
		// Generates the sysctl script off the UI thread, passing null to the generator.
		sg.generate(null);
		return null;
	}
}
