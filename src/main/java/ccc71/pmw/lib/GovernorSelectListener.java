/*
 * Reacts to a governor picked in the spinner by starting a GovernorApplyTask. The adapter and
 * spinner go with it so that a failed switch can restore the selection.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class GovernorSelectListener implements AdapterView.OnItemSelectedListener
{
	final pmw_cpu cpu;
	
	GovernorSelectListener(pmw_cpu activity)
	{
        cpu = activity;
   	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
		String selectedGovernor = adapter.getItem(position);
		
		// Picking the governor that is already running does nothing. This also absorbs the
		// reselection made after a failed switch.
		if (cpu.getCpuMonitor().readGovernor().equals(selectedGovernor)) {
			return;
		}
		
		new GovernorApplyTask(this, selectedGovernor, adapter, parent).execute();
		
    }
    
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
	}
	
}
