/*
 * A click handler that starts this package's pmw_analyzer activity with the current widget id as
 * an extra. It then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenAnalyzerListener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog; 

	OpenAnalyzerListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
        Intent intent;
		intent = new Intent();
	    intent.setClassName(
	    		activity.getPackageName(), 
	    		activity.getPackageName() + ".pmw_analyzer"); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
	    // second copy.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    activity.startActivity(intent); 
	    activity.closeIfAutoClose(dialog);
	}
}
