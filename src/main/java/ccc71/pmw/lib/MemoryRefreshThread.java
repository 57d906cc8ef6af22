/*
 * A background loop that refreshes memory.memoryMonitor from proc and then calls
 * pmw_memory.updateMemoryUsage every five seconds. It runs for as long as memory.monitorThread is
 * not null.
 */
package ccc71.pmw.lib;

import android.os.SystemClock;

final class MemoryRefreshThread extends Thread {
	final pmw_memory memory;

		MemoryRefreshThread(pmw_memory pmw_memory) {
			this.memory = pmw_memory;
		}

		public final void run() {
			super.run();
			while (memory.monitorThread != null)
			{
				memory.memoryMonitor.refreshFromProc(true,true);
				pmw_memory.updateMemoryUsage(memory);
				SystemClock.sleep(5000);
			}
		}
}
