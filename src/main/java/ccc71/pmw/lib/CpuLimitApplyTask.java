/*
 * Applies the maximum CPU frequency picked on the seek bar off the UI thread, then reads it back.
 * A read-back that differs from the request shows a failure toast and is not saved; otherwise it
 * is saved to pmw_settings.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.Formatter;
import ccc71.utils.android.BackgroundTask;

final class CpuLimitApplyTask extends BackgroundTask
{
	final CpuLimitSeekListener owner;
	private final SeekBar seekBar;

	CpuLimitApplyTask(CpuLimitSeekListener listener, SeekBar seekBar)
	{
        owner = listener;
        this.seekBar = seekBar;
	}
	
	int value;
	
	@Override
	protected final Object doInBackground(Object[] args)
	{
		// lastProgress holds an absolute frequency set by CpuLimitSeekListener, not a bar
		// position.
		owner.cpu.getCpuMonitor().applyMaxFreq(owner.lastProgress);
		int fq = owner.cpu.getCpuMonitor().readScalingMaxFreq();
		if (fq != owner.lastProgress) {
			publishProgress();
			value = fq;
		}
		else {
			value = fq;
			pmw_settings.saveMaxFreq(owner.cpu, fq);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
   		// settings.minor caches the maximum frequency. Bar progress is offset by the lowest
   		// frequency, so a value of 1000000 with frequencies[0] at 245000 gives progress 755000.
   		if (owner.cpu.settings != null && owner.cpu.settings.minor != value) {
	    	owner.cpu.settings.minor = value;
	    	if (CpuManager.virtuousMode)
	    	{
	    		pmw_cpu.refreshCpuView(owner.cpu);
	    	}
	    	if (owner.cpu.frequencies.length > 0) {
	    		seekBar.setProgress(value-owner.cpu.frequencies[0]);	
	    	}
	    	((TextView) owner.cpu.findViewById(ViewIds.max_freq)).setText(Formatter.formatFrequency(value));
   		}
    	// This is cleared after every run, success or not, which ends the drag flagged in
    	// onStartTrackingTouch.
    	owner.cpu.initialized = false;
	}
	
	@Override
	protected final void onProgressUpdate(Object[] args)
	{
		super.onProgressUpdate(args);
		Toast.makeText(owner.cpu, StringIds.settingFailed, Toast.LENGTH_SHORT).show();
	}
}
