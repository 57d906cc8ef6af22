/*
 * Registers the clicked view for a context menu and opens that menu at once. The tweak activity's
 * context-menu callbacks handle what follows.
 */
package ccc71.pmw.lib;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final pmw_memory_tweak tweakActivity;

	SaveClickListener(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}

	@Override
	public final void onClick(View v) {
		tweakActivity.registerForContextMenu(v);
		tweakActivity.openContextMenu(v);
	}
}
