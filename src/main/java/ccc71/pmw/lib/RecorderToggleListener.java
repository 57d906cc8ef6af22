/*
 * A click handler that starts or stops the recorder depending on whether pmw_recorder is
 * registered. It then sets the recorder button's label and top icon to match the new state.
 * Finally it passes its dialog to activity.closeIfAutoClose.
 */
package ccc71.pmw.lib;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

final class RecorderToggleListener implements View.OnClickListener {
	final pmw_main activity;
	private final Dialog dialog;

	RecorderToggleListener(pmw_main pmw_main1, Dialog dialog2) {
		this.activity = pmw_main1;
		this.dialog = dialog2;
	}

	public final void onClick(View v) {
		Button b = null;
		// When there is no dialog, the button is looked up in the activity's own layout instead.
		if (dialog != null)
			b = (Button)dialog.findViewById(ViewIds.recorderButton);
		else 
			b = (Button)activity.findViewById(ViewIds.recorderButton);
    	// Stopping both unregisters pmw_recorder and stops the service, while starting only starts
    	// the service.
    	if (pmw_recorder.isRegistered()) { 
    		pmw_recorder.unregister(); 
    		pmw_recorder_service.stop(activity);
    		b.setText(StringIds.recorderStoppedLabel);
    		b.setCompoundDrawablesWithIntrinsicBounds(0,StyleIds.recorderStoppedIcon,0,0);
    	} 
    	else { 
    		pmw_recorder_service.start(activity);
    		b.setText(StringIds.recorderRunningLabel);
    		b.setCompoundDrawablesWithIntrinsicBounds(0,StyleIds.recorderRunningIcon,0,0);
    	}
    	activity.closeIfAutoClose(dialog);
	}
}
