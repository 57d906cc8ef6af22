/*
 * Switches the CPU governor off the UI thread and reads it back. On a match it saves the governor
 * and applies the tuning stored for it. On a mismatch it shows a failure toast and moves the
 * spinner back to the governor that is actually running. In both cases the read-back name is
 * cached in settings.kind.
 */
package ccc71.pmw.lib;

import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class GovernorApplyTask extends BackgroundTask
{
	final GovernorSelectListener owner;
	private final String selectedGovernor;

	GovernorApplyTask(GovernorSelectListener main, String selectedGovernor, final ArrayAdapter<String> adapter, final AdapterView<?> parent)
	{
        owner = main;
        this.selectedGovernor = selectedGovernor;
        this.adapter = adapter;
        this.spinner = parent;
	}
	private final ArrayAdapter<String> adapter;
	private final AdapterView<?> spinner;
	String governor;
	
	@Override
	protected final Object doInBackground(Object[] args)
	{
		CpuManager cpuMonitor = owner.cpu.getCpuMonitor();
		cpuMonitor.applyGovernor(selectedGovernor);
		governor = owner.cpu.getCpuMonitor().readGovernor();
		// On a mismatch the task stops here, before saving or tuning, and onProgressUpdate handles
		// the UI.
		if (!governor.equals(selectedGovernor)) {
			publishProgress();
			return null;
		}
		pmw_settings.saveGovernor(owner.cpu, governor);
		
		// The tuning values come from the pmw_settings getters as named: ondemand takes two,
		// interactive takes one and conservative takes two. Any other governor gets no tuning
		// call.
		int currentProfile = pmw_settings.getWakeMaxFreq(owner.cpu);
		
		int up, down, boost;
		if (governor.equals("ondemand")) {
			up = pmw_settings.getWakeMinFreq(owner.cpu); //ondemand
			down = pmw_settings.getSleepMaxFreq(owner.cpu); //ondemand
			cpuMonitor.applyOndemandTuning(currentProfile, up, down);
		}
		else if (governor.equals("interactive")) {
			//interactive specific
			boost = pmw_settings.getSleepMinFreq(owner.cpu); //interactive
			cpuMonitor.applyInteractiveTuning(currentProfile, boost);
		}
		else if (governor.equals("conservative")) {
			//conservative
			int up_threshold = pmw_settings.getSleepGovernor(owner.cpu); //conservative
			int down_threshold =pmw_settings.getVoltageSetting(owner.cpu); //conservative
			cpuMonitor.applyConservativeTuning(currentProfile, up_threshold, down_threshold);
		}
		
		if (CpuManager.virtuousMode)
		{
			pmw_cpu.refreshCpuView(owner.cpu);	
		}
		
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		// governor holds the read-back name, so even after a failure kind records the governor
		// that is really running.
		if (owner.cpu.settings != null) owner.cpu.settings.kind = governor;
	}
	
	@Override
	protected final void onProgressUpdate(Object[] args)
	{
		super.onProgressUpdate(args);
		Toast.makeText(owner.cpu, StringIds.settingFailed, Toast.LENGTH_SHORT).show();
		// Selects the first adapter entry equal to the running governor, and leaves the spinner as
		// it is if none matches. That selection reaches GovernorSelectListener, which returns
		// early because the entry equals the current governor.
		for (int i = 0; i < this.adapter.getCount(); i ++) {
			String gov = this.adapter.getItem(i);
			if (gov.equals(this.governor))
			{
				this.spinner.setSelection(i);
				break;
			}
		}
	}
	
}
