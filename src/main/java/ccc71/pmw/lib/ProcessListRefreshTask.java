/*
 * Runnable that asks the monitor to refresh its process list. It holds MonitorHandler.lock and
 * acts only while both the handler and a monitor exist.
 */
package ccc71.pmw.lib;

final class ProcessListRefreshTask implements Runnable
{
	/**{@inheritDoc}*/
	@Override
	public final void run() {
		synchronized(MonitorHandler.lock) {
			if (MonitorHandler.instance == null) return;
			if (pmw_monitor.instance != null) {
				pmw_monitor.instance.updateProcessList(true);
			}
		}
	}
}
