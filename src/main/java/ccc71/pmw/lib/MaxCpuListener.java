/*
 * Starts a MaxCpuTask on each click; the task applies floorFreq of the current minimum frequency
 * as the new minimum.
 */
package ccc71.pmw.lib;

import android.view.View;

final class MaxCpuListener implements View.OnClickListener
{
    final pmw_cpu cpu;

    MaxCpuListener(pmw_cpu activity)
    {
        cpu = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	new MaxCpuTask(this).execute();
    }
}
