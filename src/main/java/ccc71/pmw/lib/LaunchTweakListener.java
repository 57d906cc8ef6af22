/*
 * Opens the pmw_tweaks activity of this package, passing 4 under the "ccc71.pmw.tweak_id" extra.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class LaunchTweakListener implements View.OnClickListener
{
    final pmw_cpu cpu;
	
    LaunchTweakListener(pmw_cpu activity)
    {
        cpu = activity;
    }
    
    @Override
    public final void onClick(View v) {
    	Intent settings = new Intent();
    	// The class name is built from the running package name.
    	settings.setClassName(cpu.getPackageName(), cpu.getPackageName() + ".pmw_tweaks");
    	settings.putExtra("ccc71.pmw.tweak_id", 4);
    	
    	cpu.startActivity(settings);
    }
    
}
