/*
 * Starts a MinFreqTask on each click; the task applies nextFreqAbove of the current maximum
 * frequency as the new maximum.
 */
package ccc71.pmw.lib;

import android.view.View;

final class MinFreqListener implements View.OnClickListener
{
    final pmw_cpu cpu;

    MinFreqListener(pmw_cpu activity)
    {
        cpu = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	new MinFreqTask(this).execute();
    }
}
