/*
 * UI-thread update for pmw_cpu that applies a governor status and redraws the frequency bars. It
 * also wires and shows or hides the refresh button, and does nothing when the activity is null or
 * finishing.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.Button;

final class StatusRunnable implements Runnable {
	private final String status;
	private final pmw_cpu cpu;
	StatusRunnable(pmw_cpu cpu, String s) {
		this.cpu = cpu;
		status = s;
	}

	@Override
	public final void run() {
		if (cpu != null && !cpu.isFinishing()) {
			cpu.updateGovernors(status);
			cpu.updateFrequencyBars();
			Button button = (Button) cpu.findViewById(ViewIds.refresh_button);
			if (button != null) {
				button.setOnClickListener(cpu.refreshListener);
				// The button is hidden only when both governors and frequencies are null or empty.
				// Either non-empty list makes it visible.
				if ((cpu.governors == null || cpu.governors.length == 0)
						&& (cpu.frequencies == null || cpu.frequencies.length == 0))
					button.setVisibility(View.GONE);
				else
					button.setVisibility(View.VISIBLE);
			}
		}
	}
}
