/*
 * Opens pmw_settings from the CPU screen with the extra ccc71.pmw.boot_settings set to true.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class RefreshClickListener implements android.view.View.OnClickListener {
	final pmw_cpu cpu;

	RefreshClickListener(pmw_cpu pmw_cpu1) {
		cpu = pmw_cpu1;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(cpu, pmw_settings.class);
		intent.putExtra("ccc71.pmw.boot_settings", true);
		// A settings activity already on top is reused.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		cpu.startActivity(intent);
	}
}
