/*
 * Applies a tweak script in the background. It then records the script as the tag of the saved
 * parameter spec.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.utils.android.BackgroundTask;

final class SaveTweaksTask extends BackgroundTask {
	final pmw_memory_tweak tweakActivity;
	private final String script;

	SaveTweaksTask(pmw_memory_tweak tweaks, String script) {
		tweakActivity = tweaks;
		this.script = script;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		LowMemoryKillerTuner helper = new LowMemoryKillerTuner();
		helper.runScript(script, tweakActivity.updateHandler); 

		// The script is written out only when the tuner reports that one already exists.
		if (helper.scriptExists())
			helper.writeParamScript(tweakActivity, script, null);

		ParameterSpec spec = pmw_settings.getParamSpec(tweakActivity);
		// Saving the script as the tag lets TweakUpdateHandler later compare it with the live
		// minfree value.
		spec.tag = script;
		pmw_settings.setParamSpec(tweakActivity, spec);     
		return null;
	}
}
