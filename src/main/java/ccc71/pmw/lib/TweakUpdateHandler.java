/*
 * Handles messages for the memory tweak screen. Any message whose what is not 0 checks whether the
 * saved parameter spec's tag still matches the live minfree value, and shows a short toast when
 * they differ.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.ParameterSpec;

final class TweakUpdateHandler extends Handler {
	final pmw_memory_tweak tweakActivity;

	TweakUpdateHandler(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}
	
	@Override 
	public final void handleMessage(Message msg) { 
		switch (msg.what) { 
		case 0: 
			break;
		default:						
			ParameterSpec curspec = pmw_settings.getParamSpec(tweakActivity);
			LowMemoryKillerTuner helper= new LowMemoryKillerTuner();
			// A null tag skips the comparison, so no toast is shown.
			if (curspec.tag!=null && !curspec.tag.equals(helper.readMinfree()))
				Toast.makeText(tweakActivity, tweakActivity.getString(StringIds.minfreeMismatchText),Toast.LENGTH_SHORT).show();
		}
		// The base handler is still called for every message, after the check.
		super.handleMessage(msg); 
	} 
}
