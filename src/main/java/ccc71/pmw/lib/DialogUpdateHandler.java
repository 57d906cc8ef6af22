/*
 * Keeps three tweak buttons in step with what CpuManager and ShellCommand report each time a
 * message arrives and the pmw_main activity is not finishing. Each button is looked up in
 * activity.popupDialog when one is open, otherwise in the activity's own layout. Any button that
 * is not found is skipped without error.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.backup.CpuManager;

final class DialogUpdateHandler extends Handler {

	final pmw_main activity;

	DialogUpdateHandler(pmw_main pmw_main) {
		this.activity = pmw_main;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (!activity.isFinishing())
		{
			Button b = null;
			if (activity.popupDialog != null)
				b = (Button)activity.popupDialog.findViewById(ViewIds.tweak0Button);
			else 
				b = (Button)activity.findViewById(ViewIds.tweak0Button);
    		Log.w("process_monitor_widget","myDialog=" + activity.popupDialog + " b=" + b);
    		if (b != null) {
    			// The label changes only when voltage control is unsupported, and then shows
    			// whether su is available; otherwise the existing text is left alone.
    			if (!CpuManager.isVoltageControlSupported()){
    				if (ShellCommand.suAvailable)
    					b.setText(StringIds.suAvailableLabel);
    				else
    					b.setText(StringIds.noSuLabel);
    			}	
    		}
    		Button bFreqStats = null;
    		if (activity.popupDialog != null)
    			bFreqStats = (Button)activity.popupDialog.findViewById(ViewIds.tweak4Button);
    		else
    			bFreqStats = (Button)activity.findViewById(ViewIds.tweak4Button);
    		if (bFreqStats != null)
    		{
    			// The frequency stats button is visible exactly when CpuManager reports stats, and
    			// GONE removes it from the layout otherwise.
    			if (CpuManager.hasCpuFreqStats() == false)
    				bFreqStats.setVisibility(View.GONE);
    			else
    				bFreqStats.setVisibility(View.VISIBLE);
    		}
    		Button bUv = null;
    		if (activity.popupDialog != null)
    			bUv = (Button)activity.popupDialog.findViewById(ViewIds.tweak5Button);
    		else
    			bUv = (Button)activity.findViewById(ViewIds.tweak5Button);
           	if (bUv != null)
           	{
        		// Visibility follows the same voltage-control check as the first button's label,
        		// so both change together.
        		if (CpuManager.isVoltageControlSupported() == false)
    				bUv.setVisibility(View.GONE);
    			else
    				bUv.setVisibility(View.VISIBLE);
           	}
		}
    }
}
