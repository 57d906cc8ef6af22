package ccc71.pmw.lib;

final class TickTask implements Runnable
{
	/**{@inheritDoc}*/
	@Override
	public final void run() {
		synchronized(MonitorHandler.lock) {
			// With no monitor left, the tick loop ends itself by unregistering.
			if (pmw_monitor.instance == null) {
				//we don't have a monitor available
				MonitorHandler.unregister();
			} else if (MonitorHandler.instance != null) {
				//if we have a monitor, update the load bars
				if (pmw_monitor.instance != null)
					pmw_monitor.instance.updateLoadBars();
				// Each tick takes 1000 ms. At 500 or below, a low-priority thread refreshes the
				// list and schedules the next tick.
				MonitorHandler.instance.remainingSeconds-=1000;
				if (MonitorHandler.instance.remainingSeconds <= 500) {
					//refresh the process list in a low priority thread
					Thread t = new TickThread(this);
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				} else {
					MonitorHandler.instance.postDelayed(MonitorHandler.tickTask, 1000);
				}
			}
		}
	}
}
