/*
 * Drives the minimum-frequency seek bar: during a user drag the bar snaps to the nearest supported
 * frequency and min_freq shows it, and on release a FreqApplyTask applies lastProgress.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.utils.Formatter;

final class FreqSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final pmw_cpu cpu;
    int lastProgress;
    
    FreqSeekListener(pmw_cpu activity)
    {
        cpu = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (progress != lastProgress) {
	    	if (!fromUser) return;
	    	// Bar progress plus frequencies[0] gives the absolute frequency. nearestFreq snaps it,
	    	// and the bar moves to the snapped value's offset.
	    	lastProgress = cpu.getCpuMonitor().nearestFreq(progress+cpu.frequencies[0]);
			seekBar.setProgress(lastProgress-cpu.frequencies[0]);
	    	TextView label = (TextView) cpu.findViewById(ViewIds.min_freq);
	    	if (label != null) label.setText(Formatter.formatFrequency(lastProgress));
		}
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	// Starting from the current kernel minimum means a release without dragging reapplies the
    	// same value.
    	lastProgress = cpu.getCpuMonitor().readScalingMinFreq();
    	cpu.initialized = true;
    }
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    	new FreqApplyTask(this, seekBar).execute();
    }
}
