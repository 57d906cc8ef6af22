/*
 * Starts an AutoKillTask on each click, passing this listener so the task can reach the monitor.
 */
package ccc71.pmw.lib;

import android.view.View;

final class KillTaskClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	KillTaskClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View arg0) {
		AutoKillTask task = new AutoKillTask(this);
		task.execute();
	}
}
