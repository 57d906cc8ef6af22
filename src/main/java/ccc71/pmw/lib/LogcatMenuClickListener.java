/*
 * Opens the log activity's context menu for the clicked view, registering the view first.
 */
package ccc71.pmw.lib;

import android.view.View;

final class LogcatMenuClickListener implements View.OnClickListener {
	final pmw_logcat	logcat;

	LogcatMenuClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		this.logcat.registerForContextMenu(view);
		this.logcat.openContextMenu(view);
	}

}
