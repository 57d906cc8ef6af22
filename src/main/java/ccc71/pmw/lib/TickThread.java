package ccc71.pmw.lib;

import ccc71.pmw.process.ProcessComparator;
import ccc71.pmw.process.ProcessMonitor;

final class TickThread extends Thread
{
	final TickTask owner;
	
	TickThread(TickTask owner) {
		this.owner = owner;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void run()
	{
		super.run();
		
		// The refresh runs while holding the lock. Handler tasks that take the same lock wait
		// until it finishes.
		synchronized(MonitorHandler.lock) {
			if (MonitorHandler.instance == null) return;
			ProcessMonitor pm = pmw_monitor.getProcessList(MonitorHandler.instance.context);
			//the following line forces a refresh in the background thread
			pm.refreshProcesses(((ProcessComparator) pm.getComparator()).sortMode == 64, true, pmw_monitor.showHidden);
			// At 0 or below a full interval has passed. Post the list update, then restart the
			// countdown from intervalSeconds.
			if (MonitorHandler.instance.remainingSeconds <= 0) {
				if (pmw_monitor.instance != null) {
					synchronized(MonitorHandler.lock) {
						if (MonitorHandler.instance != null)
							MonitorHandler.instance.post(MonitorHandler.updateTask);
					}
				}
				// refresh in intervalSeconds (already converted to ms)
				MonitorHandler.instance.remainingSeconds = MonitorHandler.instance.intervalSeconds;
				MonitorHandler.instance.postDelayed(MonitorHandler.tickTask, 1000);
			} else {
				//wait until the next clock tick,
				MonitorHandler.instance.remainingSeconds = 1000;
				MonitorHandler.instance.postDelayed(MonitorHandler.tickTask, 250);
			}
		}
	}
}
