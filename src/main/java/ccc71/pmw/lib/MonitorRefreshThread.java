/*
 * Reloads monitor data on a worker thread. One second later it posts a RefreshRunnable to the
 * given handler, which rebuilds the buttons with the repeat flag.
 */
package ccc71.pmw.lib;

import android.os.Handler;

final class MonitorRefreshThread extends Thread {
	private final boolean repeat;
	private final Handler handler;
	final pmw_monitor monitor;

	MonitorRefreshThread(pmw_monitor monitor, Handler handler, boolean repeat) {
		this.monitor = monitor;
		this.handler = handler;
		this.repeat = repeat;
	}

	@Override
	public final void run() {
		super.run();

		pmw_monitor.refreshData();

		// The runnable runs on the handler's thread, not on this worker thread.
		handler.postDelayed(new RefreshRunnable(this, repeat), 1000);
	}
}
