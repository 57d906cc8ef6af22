/*
 * A click handler that opens this package's pmw_tweaks activity, choosing the tweak_id from what
 * the device supports. It then passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.backup.LowMemoryKillerTuner;

final class OpenTweaksConditionalListener implements View.OnClickListener {
	final pmw_main activity;
	
	private final Dialog dialog;

	OpenTweaksConditionalListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Intent intent;
		intent = new Intent();
	    intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".pmw_tweaks"); 
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.putExtra("ccc71.pmw.current_widget_id", activity.widgetId);
	    // Tweak id 8 needs both su to be available and LowMemoryKillerTuner to report support. If
	    // either is missing, tweak id 7 is sent instead. For example, with su but no tuner
	    // support, 7 is sent.
	    if (ShellCommand.suAvailable && LowMemoryKillerTuner.isSupported())
	    	intent.putExtra("ccc71.pmw.tweak_id", 8);
	    else
	    	intent.putExtra("ccc71.pmw.tweak_id", 7);
	    activity.startActivity(intent);
	    activity.closeIfAutoClose(dialog);
	}
}
