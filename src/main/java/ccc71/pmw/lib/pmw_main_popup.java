/*
 * Unless the popup extra is set, this screen opens pmw_monitor or pmw_main according to settings
 * and then finishes; otherwise it shows the menu in popup form.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class pmw_main_popup extends pmw_main {
	
    @Override
	protected void onCreate(Bundle b) {
		Log.d("process_monitor_widget", "pmw_main_popup.onCreate()");
		
		boolean popup = getIntent().getBooleanExtra("ccc71.pmw.popup", false);
		// The monitor setting is checked before popup mode, so it wins when both apply.
		if (pmw_settings.getOpenMonitor(this) && !popup) {
			Intent i = new Intent();
	        i.setClassName(getPackageName(), getPackageName() + ".pmw_monitor");
	        startActivity(i);
	        finish();
		}
		else if (!pmw_settings.getPopupMode(this) && !popup) {
			//popup mode disabled - open the regular main screen
			Intent i = new Intent();
	        i.setClassName(getPackageName(), getPackageName() + ".pmw_main");
	        startActivity(i);
	        finish();
		}
		// Runs even after finish, so the base class sees isFinishing and skips its initialisation.
		super.onCreate(b);
    }
	
	
}
