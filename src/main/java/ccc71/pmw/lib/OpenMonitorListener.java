/*
 * A click handler that starts this package's pmw_monitor activity with the current widget id. It
 * then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenMonitorListener implements View.OnClickListener {
	final pmw_main activity;
	private final Dialog dialog;

	OpenMonitorListener(pmw_main pmw_main, Dialog myDialog) {
		this.activity = pmw_main;
		dialog = myDialog;
	}

	public final void onClick(View v) {
        Intent intent;
		intent = new Intent();
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_monitor"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // hide_buttons is set to true, which no other launcher here sends, so pmw_monitor can tell
	    // that it was opened from this menu.
	    intent.putExtra("ccc71.pmw.hide_buttons", true);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog);
	}
}
