/*
 * Applies the minimum CPU frequency chosen on the seek bar off the UI thread and reads it back,
 * showing a failure toast on a mismatch. If settings.major differs from the read-back, the bar and
 * label follow the value in effect; nothing is saved to pmw_settings here.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.Formatter;
import ccc71.utils.android.BackgroundTask;

final class FreqApplyTask extends BackgroundTask
{
	final FreqSeekListener owner;
	private final SeekBar seekBar;
	
	FreqApplyTask(FreqSeekListener listener, SeekBar seekBar)
	{
        owner = listener;
        this.seekBar = seekBar;
	}
	
	int value;
	
	@Override
	protected final Object doInBackground(Object[] args) {
		owner.cpu.getCpuMonitor().applyMinFreq(owner.lastProgress);
		value = owner.cpu.getCpuMonitor().readScalingMinFreq();
		if (value != owner.lastProgress) publishProgress();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		if (owner.cpu.settings != null && owner.cpu.settings.major != value) {
	    	owner.cpu.settings.major = value;
	    	if (CpuManager.virtuousMode)
	    	{
	    		pmw_cpu.refreshCpuView(owner.cpu);
	    	}
	    	// Progress is offset by the lowest listed frequency, so frequencies[0] at 245000 and a
	    	// value of 384000 give 139000.
	    	seekBar.setProgress(value-owner.cpu.frequencies[0]);
	    	TextView label = (TextView) owner.cpu.findViewById(ViewIds.min_freq);
	    	label.setText(Formatter.formatFrequency(value));
		}
    	// This is reset on every run, which ends the drag flagged in onStartTrackingTouch.
    	owner.cpu.initialized = false;
	}
	
	@Override
	protected final void onProgressUpdate(Object[] args)
	{
		super.onProgressUpdate(args);
		Toast.makeText(owner.cpu, StringIds.settingFailed, Toast.LENGTH_SHORT).show();			
	}
}
