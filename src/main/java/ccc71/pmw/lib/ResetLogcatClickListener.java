package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

final class ResetLogcatClickListener implements View.OnClickListener {
	final OptionsDialogClickListener parent;
	private final AlertDialog dlg;

	ResetLogcatClickListener(final OptionsDialogClickListener parent, final AlertDialog dlg) {
		super();
		this.parent = parent;
		this.dlg = dlg;
	}

	@Override
	public final void onClick(final View view) {
		pmw_logcat.restartLogcatProcess(parent.logcat);
		this.dlg.dismiss();
		parent.logcat.fromFile = false;
		parent.logcat.stopped = false;
		parent.logcat.recording = false;
		try {
			pmw_logcat.logContainer.removeAllViews();
		} catch (Exception e) {
			Log.e("android_tuner", "Failed to clear logcat screen: " + e);
		}
		parent.logcat.updateLogState();
		((Button) parent.logcat.findViewById(LayoutIds.button_clear)).setEnabled(true);
		((Button) parent.logcat.findViewById(LayoutIds.button_save)).setEnabled(true);
		((Button) parent.logcat.findViewById(LayoutIds.button_record)).setEnabled(true);
		
		Button button = (Button) parent.logcat.findViewById(LayoutIds.button_load);
		button.setText(ResourceIds.text_load_log);
		// Keeps the icon on the side already in use: left if a left drawable is set, otherwise
		// top. This matches ProcessIconTask's landscape and portrait placement.
		if (button.getCompoundDrawables()[0] != null)
			button.setCompoundDrawablesWithIntrinsicBounds(
					DrawableIds.ic_load_log, 0, 0, 0);
		else
			button.setCompoundDrawablesWithIntrinsicBounds(0,
					DrawableIds.ic_load_log, 0, 0);		
	}

}
