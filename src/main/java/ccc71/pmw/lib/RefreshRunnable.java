/*
 * Runs on the handler's thread after a MonitorRefreshThread finishes, rebuilding the monitor's
 * buttons with the stored repeat flag.
 */
package ccc71.pmw.lib;

final class RefreshRunnable implements Runnable {
	final MonitorRefreshThread refreshThread;
	private final boolean repeat;

	RefreshRunnable(MonitorRefreshThread refreshThread, boolean repeat) {
		this.refreshThread = refreshThread;
		this.repeat = repeat;
	}

	@Override
	public final void run() {
		refreshThread.monitor.setupButtons(repeat);
	}
}
