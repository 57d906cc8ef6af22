/*
 * Drives the maximum-frequency seek bar: while the user drags, it snaps the bar to the nearest
 * supported frequency and shows it, and on release a CpuLimitApplyTask applies that value.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;

import ccc71.utils.Formatter;

final class CpuLimitSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final pmw_cpu cpu;
    int lastProgress;

    CpuLimitSeekListener(pmw_cpu activity)
    {
        cpu = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (progress != lastProgress) {
        	// Programmatic setProgress calls, including the snap below, report fromUser as false
        	// and stop here.
        	if (!fromUser) return;
    		lastProgress = cpu.getCpuMonitor().nearestFreq(progress+cpu.frequencies[0]);
    		seekBar.setProgress(lastProgress-cpu.frequencies[0]);
    		TextView label = (TextView) cpu.findViewById(ViewIds.max_freq);
    		if (label != null) label.setText(Formatter.formatFrequency(lastProgress));
    	}
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	
    	lastProgress = cpu.getCpuMonitor().readScalingMaxFreq();
    	// This stays true until the apply task's onPostExecute resets it.
    	cpu.initialized = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    	new CpuLimitApplyTask(this, seekBar).execute();
    }
    
}
