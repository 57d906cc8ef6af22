/*
 * Opens the settings activity from the memory tweak screen, with the boot_settings extra set to
 * true.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class RestoreClickListener implements View.OnClickListener {
	final pmw_memory_tweak tweakActivity;

	RestoreClickListener(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}

	@Override
	public final void onClick(View arg0) {
		Intent myIntent = new Intent(tweakActivity,pmw_settings.class);
		myIntent.putExtra("ccc71.pmw.boot_settings", true);
		tweakActivity.startActivity(myIntent);
	}
}
