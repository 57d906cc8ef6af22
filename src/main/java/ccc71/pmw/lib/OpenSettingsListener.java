/*
 * A click handler that starts the pmw_settings activity with the current widget id. It then passes
 * its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenSettingsListener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog;

	OpenSettingsListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		// Unlike the other launchers, the target class is referenced directly rather than built as
		// a string from the package name.
		Intent intent = new Intent(activity, pmw_settings.class); 
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
        activity.startActivity(intent);
        activity.closeIfAutoClose(dialog); 
	}
}
