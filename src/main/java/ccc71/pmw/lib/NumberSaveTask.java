/*
 * Stores a chosen read-ahead value in the screen's ParameterSpec, saves it and applies it at once
 * on a background thread, then warns if the value read back differs.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.utils.android.BackgroundTask;

final class NumberSaveTask extends BackgroundTask {
	final NumberItemSelectedListener parent;
	private final ParameterSpec settings;
	private final int value;
	private final ReadAheadTuner prefs;

	NumberSaveTask(NumberItemSelectedListener parent, ParameterSpec settings,
			int value, ReadAheadTuner prefs) {
		this.parent = parent;
		this.settings = settings;
		this.value = value;
		this.prefs = prefs;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// settings is the pmw_sd's own paramSpec object, so the screen sees the new level as well.
		settings.level = value;
		pmw_settings.setParamSpec(parent.sdCard, settings);

		//apply immediately
		prefs.runScript(Integer.valueOf(value), null);

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A value of 0 is never checked, and no toast is shown once the activity is finishing.
		if (!parent.sdCard.isFinishing() && value != 0 && prefs.getReadAheadKb() != value) {
			Toast.makeText(parent.sdCard, parent.sdCard.getString(StringIds.settingsNotApplied), Toast.LENGTH_SHORT).show();          								
		}
	}
}
