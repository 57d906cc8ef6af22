/*
 * Sets the minimum CPU frequency to floorFreq of its current value off the UI thread. It then
 * stores that value in settings.major and moves the min_freq bar and label to it.
 */
package ccc71.pmw.lib;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class MaxCpuTask extends BackgroundTask
{
	final MaxCpuListener owner;
	MaxCpuTask(MaxCpuListener listener)
	{
		owner = listener;
	}
	int frequency;
	
	@Override
	protected final Object doInBackground(Object[] args)
	{
		int minFreq = owner.cpu.getCpuMonitor().readScalingMinFreq();
		int bestfreq = owner.cpu.getCpuMonitor().floorFreq(minFreq);
		owner.cpu.getCpuMonitor().applyMinFreq(bestfreq);
		frequency = bestfreq;
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// No UI update happens when settings is absent or already holds the frequency, so an
		// unchanged value skips refreshCpuView.
		if (owner.cpu.settings == null) return;
		
		if (owner.cpu.settings.major == frequency)return;
		
    	owner.cpu.settings.major = frequency;
    	
    	if (CpuManager.virtuousMode)
    	{
    		pmw_cpu.refreshCpuView(owner.cpu);
    	}
    	pmw_cpu.setFrequencyBar(owner.cpu, ViewIds.min_freq_bar, ViewIds.min_freq, frequency);
		
	}
	
}
