/*
 * Keeps the memory tweak seek bars in non-decreasing order. When the user drags one bar, its value
 * is clamped between its neighbours in seekBarIds, and the matching label shows the value as a
 * size.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.utils.Formatter;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final pmw_memory_tweak tweakActivity;

	SeekBarListener(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}

	@Override
	public final void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		// Programmatic changes are ignored, including the setProgress calls below, so clamping
		// does not trigger itself again.
		if (!fromUser)
			return;
		
		// Column 1 of each seekBarIds row holds the seek bar id and column 2 holds its label id.
		for (int i = 0; i < pmw_memory_tweak.seekBarIds.length; i++) {
			if (pmw_memory_tweak.seekBarIds[i][1] == arg0.getId()) {
				if (i > 0) {
					SeekBar prev = (SeekBar) tweakActivity.findViewById(pmw_memory_tweak.seekBarIds[i-1][1]);
					if (prev != null) {
						int prevValue = prev.getProgress();
						// Example: if the previous bar is at 6000 and this one is dragged to 4000,
						// it is pushed back up to 6000.
						if (prevValue > arg0.getProgress()) {
							arg0.setProgress(prevValue);
						}
					}
				}
				// The last bar has no upper neighbour, so it is only clamped from below.
				if (i < pmw_memory_tweak.seekBarIds.length -1) {
					SeekBar next = (SeekBar) tweakActivity.findViewById(pmw_memory_tweak.seekBarIds[i+1][1]);
					if (next != null) {
						int nextValue = next.getProgress();
						if (nextValue < arg0.getProgress()) {
							arg0.setProgress(nextValue);
						}
					}
				}
				TextView text = (TextView) tweakActivity.findViewById(pmw_memory_tweak.seekBarIds[i][2]);
				int memory =  arg0.getProgress();
				if (text != null) {
					// Progress is scaled by 1024 before formatting. For example, 2048 becomes
					// 2097152.
					text.setText(Formatter.formatSize(memory*1024));
				}
				break;
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
