/*
 * Periodic UI refresh for pmw_cpu. It updates the stats, fetches governors and frequencies through
 * the CPU monitor while they are still missing and su is available, and ends by calling
 * continueUpdates. Once the activity is finishing nothing runs, including continueUpdates.
 */
package ccc71.pmw.lib;

import android.view.View;
import ccc71.pmw.process.ShellCommand;

final class UpdateTask implements Runnable {
	final pmw_cpu cpu;

	UpdateTask(pmw_cpu pmw_cpu1) {
		cpu = pmw_cpu1;
	}

	@Override
	public final void run() {
		if (!cpu.isFinishing()) {
			cpu.updateStats();
			// Governors are queried only while hasGovernors is false and the list is empty, so one
			// successful fetch stops further queries.
			if (!cpu.hasGovernors && ShellCommand.suAvailable
					&& (cpu.governors == null || cpu.governors.length == 0)) {
				cpu.governors = cpu.getCpuMonitor().getAvailableGovernors();
				if (cpu.governors != null && cpu.governors.length != 0) {
					cpu.updateGovernors(null);
					cpu.findViewById(
							ViewIds.refresh_button).setVisibility(View.VISIBLE);
				}
			}
			// When frequencies are already present or su is missing, the else branch only redraws
			// the bars.
			if (!cpu.hasFrequencies && ShellCommand.suAvailable
					&& (cpu.frequencies == null || cpu.frequencies.length == 0)) {
				cpu.frequencies = cpu.getCpuMonitor().getAvailableFreqs();
				if (cpu.frequencies != null && cpu.frequencies.length != 0) {
					cpu.updateFrequencyBars();
					cpu.findViewById(
							ViewIds.refresh_button).setVisibility(View.VISIBLE);
				}
			} else {
				cpu.updateFrequencyBars();
			}
			pmw_cpu.continueUpdates(cpu);
		}
	}
}
