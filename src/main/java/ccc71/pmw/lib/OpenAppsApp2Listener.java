/*
 * A click handler that opens this package's pmw_apps activity with the current widget id and
 * app_id 2. Afterwards it hands its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenAppsApp2Listener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog;

	OpenAppsApp2Listener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_apps"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // Apart from this app_id of 2, the intent is built the same way as in the other numbered
	    // OpenAppsApp listeners.
	    intent.putExtra("ccc71.pmw.app_id", 2);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog); 
	}
}
