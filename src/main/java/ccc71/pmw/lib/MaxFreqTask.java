/*
 * Applies floorFreq of the current maximum CPU frequency as the new maximum off the UI thread. It
 * then mirrors the value into settings.minor and the max_freq bar and label.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class MaxFreqTask extends BackgroundTask
{
	final MaxFreqListener owner;
	MaxFreqTask(MaxFreqListener listener)
	{
		owner = listener;
	}
	int frequency;
	
	@Override
	protected final Object doInBackground(Object[] args)
	{
		int maxFreq = owner.cpu.getCpuMonitor().readScalingMaxFreq();
		int bestfreq = owner.cpu.getCpuMonitor().floorFreq(maxFreq);
		// The requested value is recorded without a read-back, and it is what onPostExecute shows.
		owner.cpu.getCpuMonitor().applyMaxFreq(bestfreq);
		frequency = bestfreq;
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		
		if (owner.cpu.settings == null) return;
		
		// The refresh is skipped when settings is missing or already holds this frequency.
		if (owner.cpu.settings.minor == frequency) return;
		
		owner.cpu.settings.minor = frequency;
		
    	if (CpuManager.virtuousMode)
    	{
    		pmw_cpu.refreshCpuView(owner.cpu);
    	}
    	pmw_cpu.setFrequencyBar(owner.cpu, ViewIds.max_freq_bar, ViewIds.max_freq, frequency);
	}
}
