/*
 * Starts a MinCpuTask on each click; the task applies nextFreqAbove of the current minimum
 * frequency as the new minimum.
 */
package ccc71.pmw.lib;

import android.view.View;

final class MinCpuListener implements View.OnClickListener
{
    final pmw_cpu cpu;

    MinCpuListener(pmw_cpu activity)
    {
        cpu = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	new MinCpuTask(this).execute();
    }
}
