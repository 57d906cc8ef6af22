/*
 * A click handler that opens this package's pmw_apps activity with just the current widget id. It
 * then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenAppsListener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog;

	OpenAppsListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_apps"); 
	    // No app_id extra is added, so pmw_apps finds the key absent, unlike with the numbered
	    // OpenAppsApp listeners.
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog);
	}
}
