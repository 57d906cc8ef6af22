/*
 * Starts a MaxFreqTask on each click; the task applies floorFreq of the current maximum frequency
 * as the new maximum.
 */
package ccc71.pmw.lib;

import android.view.View;

final class MaxFreqListener implements View.OnClickListener
{
    final pmw_cpu cpu;

    MaxFreqListener(pmw_cpu activity)
    {
        cpu = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	new MaxFreqTask(this).execute();
    }
}
