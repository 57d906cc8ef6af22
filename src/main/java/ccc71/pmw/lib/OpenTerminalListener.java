/*
 * A click handler that opens this package's pmw_terminal activity with the current widget id. It
 * then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenTerminalListener implements View.OnClickListener {
	final pmw_main activity;
	private final Dialog dialog;

	OpenTerminalListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    // The component is named by a string, so the name of the pmw_terminal class must match
	    // this suffix exactly.
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_terminal"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog);
	}
}
