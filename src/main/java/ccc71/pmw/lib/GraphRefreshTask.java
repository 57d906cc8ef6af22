/*
 * Posted refresh step that updates the process info and schedules the next refresh, but only while
 * the activity still has a window.
 */
package ccc71.pmw.lib;

final class GraphRefreshTask implements Runnable {
	
	final ProcessLoadTask task;
	GraphRefreshTask(ProcessLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (task.process.getWindow() == null) return;
		task.process.updateProcessInfo();
		pmw_process.scheduleRefresh(task.process);
	}
}
