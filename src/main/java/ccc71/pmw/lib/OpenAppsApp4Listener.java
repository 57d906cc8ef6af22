/*
 * A click handler that starts this package's pmw_apps activity with the current widget id and
 * app_id 4. It then gives its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenAppsApp4Listener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog;

	OpenAppsApp4Listener(pmw_main pmw_main, Dialog myDialog) {
		this.activity = pmw_main;
		dialog = myDialog;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_apps"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // The app_id of 4 is what pmw_apps receives from this listener, while its siblings send 1,
	    // 2, 3 and 5 under the same key.
	    intent.putExtra("ccc71.pmw.app_id", 4);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog);
	}
}
