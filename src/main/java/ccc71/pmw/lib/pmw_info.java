/*
 * Shows CPU details on an info screen. Each resume reads them through a CpuManager and rebuilds
 * the layout. The first cpuInfoLines entry becomes the processor name, and the remaining info
 * lines and all versionLines fill two smaller text views, each line ended with "\r\n". Its launch
 * intent opens the pmw_tweaks activity with tweak id 0.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.widget.TextView;

import ccc71.pmw.backup.CpuManager;

public class pmw_info extends pmw_activity {
	@Override
	protected final int getNameResource() {
		return StringIds.info_text;
	}
	@Override
	protected final int getIconResource() {
		return StyleIds.info;
	}
	
	@Override
	protected final Intent createLaunchIntent() {
		Intent return_intent = new Intent();
		// The class name is built from this package's name, so the intent targets the pmw_tweaks
		// activity in the same package.
		return_intent.setClassName(getPackageName(), getPackageName()+".pmw_tweaks");
		return_intent.putExtra("ccc71.pmw.tweak_id", 0);
		return return_intent;
	}	
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// When the activity is already closing, no CPU reading or views are built.
    	if (isFinishing())
    		return;
    	
    	CpuManager cpuManager = new CpuManager(this, true);
    	cpuManager.readCpuInfo();
    	
    	float font_size = pmw_settings.getFontSize(this);

    	// The layout is inflated here, before any findViewById call below, and again on every
    	// resume.
    	setContentView(LayoutIds.pmw_info);

		String cpuInfo = "";
    	TextView processor  = (TextView) findViewById(ViewIds.processor);
    	processor.setTextSize(font_size);
		// The first info line is taken as the processor name, with its "Processor\t: " prefix
		// stripped once; an empty cpuInfoLines list would throw here.
		cpuInfo = (String) cpuManager.cpuInfoLines.get(0);
    	processor.setText(cpuInfo.replaceFirst("Processor\t: ", ""));
    	
    	TextView info  = (TextView) findViewById(ViewIds.cpu_info);
    	// The detail views use a text size two below the processor name, e.g. 16 becomes 14.
    	info.setTextSize(font_size-2);
    	cpuInfo="";
        int n = cpuManager.cpuInfoLines.size();
        // Starts at 1 because entry 0 is already shown as the processor name.
        for (int i = 1; i < n; i++) {
			cpuInfo += (String) cpuManager.cpuInfoLines.get(i)+"\r\n";
		}
    	info.setText(cpuInfo);

   	
    	TextView version  = (TextView) findViewById(ViewIds.version);
    	version.setTextSize(font_size-2);
		cpuInfo="";
        int n2 = cpuManager.versionLines.size();
        for (int i = 0; i < n2; i++) {
			cpuInfo += (String) cpuManager.versionLines.get(i)+"\r\n";
		}   	
    	
    	version.setText(cpuInfo);
    }
}
