/*
 * Runnable that updates the process info and schedules the next run, stopping once the activity
 * has no window.
 */
package ccc71.pmw.lib;

final class ProcessRefreshTask implements Runnable {

	final pmw_process process;
	ProcessRefreshTask(pmw_process process) {
		this.process = process;
	}
	
	@Override
	public final void run() {
		if (process.getWindow() == null) return;

		process.updateProcessInfo();
		pmw_process.scheduleRefresh(process);
		
	}

}
