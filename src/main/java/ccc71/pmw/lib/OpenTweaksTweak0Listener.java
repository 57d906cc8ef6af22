/*
 * A click handler that opens this package's pmw_tweaks activity with the current widget id and
 * tweak_id 0. It then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

final class OpenTweaksTweak0Listener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog; 

	OpenTweaksTweak0Listener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".pmw_tweaks"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // The tweak_id is the only part that differs among the numbered OpenTweaksTweak listeners,
	    // which send 0 through 6.
	    intent.putExtra("ccc71.pmw.tweak_id", 0);
	    activity.startActivity(intent);
        activity.closeIfAutoClose(dialog);
	}
}
