/*
 * Reloads the monitor's shared static data on a worker thread, with no callback afterwards.
 */
package ccc71.pmw.lib;

final class BackgroundUpdateThread extends Thread {
	final pmw_monitor monitor;

	BackgroundUpdateThread(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		super.run();

		pmw_monitor.refreshData();
	}
}
