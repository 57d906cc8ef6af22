/*
 * Stores a chosen I/O scheduler name in the screen's ParameterSpec, saves it and applies it at
 * once on a background thread, then warns if the scheduler read back differs.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.utils.android.BackgroundTask;

final class StringSaveTask  extends BackgroundTask {
	final StringItemSelectedListener parent;
	private final ParameterSpec settings;
	private final String value;
	private final IoSchedulerTuner prefs;

	StringSaveTask(StringItemSelectedListener parent,
			ParameterSpec settings, String value, IoSchedulerTuner prefs) {
		this.parent = parent;
		this.settings = settings;
		this.value = value;
		this.prefs = prefs;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// settings is the pmw_sd's own paramSpec object, so the screen's copy changes too.
		settings.suffix = value;
		pmw_settings.setParamSpec(parent.sdCard, settings);
		//apply immediately
		prefs.runScript(value, null);
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// No toast is shown once the activity is finishing or when the value is null.
		if (!parent.sdCard.isFinishing() && value != null && !value.equals(prefs.getCurrentScheduler())) {
			Toast.makeText(parent.sdCard, parent.sdCard.getString(StringIds.settingsNotApplied), Toast.LENGTH_SHORT).show();          								
		}
	}
}
