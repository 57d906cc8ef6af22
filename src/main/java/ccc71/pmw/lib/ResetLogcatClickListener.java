/*
 * Leaves a loaded file or the kernel log and goes back to the normal live log. The reader is
 * stopped, the restoring, kernelMode and logRetained flags are cleared, the rows are removed and a
 * new reader is started. The clear, save and pause controls that LoadLogTask disabled are turned
 * back on.
 */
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
		// The old reader is stopped before the flags change, so the new reader is the only one
		// running.
		parent.logcat.stopReader();
		this.dlg.dismiss();
		parent.logcat.restoring = false;
		parent.logcat.kernelMode = false;
		parent.logcat.logRetained = false;
		try {
			pmw_logcat.logContainer.removeAllViews();
		} catch (Exception e) {
			Log.e("android_tuner", "Failed to clear logcat screen: " + e);
		}
		// Started only after the flags are cleared, so it reads the normal log and not the kernel
		// one.
		parent.logcat.initLogReader();
		((Button) parent.logcat.findViewById(LayoutIds.button_clear)).setEnabled(true);
		((Button) parent.logcat.findViewById(LayoutIds.button_save)).setEnabled(true);
		((Button) parent.logcat.findViewById(ViewIds.log_checkbox)).setEnabled(true);
		
		// The dialog view is still reachable after dismiss, so the load button's label and icon
		// are reset here.
		Button button = (Button) this.dlg.findViewById(LayoutIds.button_load);
		button.setText(ResourceIds.text_load_log);
		// Keeps the icon on the side it had. A drawable on the left stays left, and otherwise it
		// goes on top, matching ProcessIconTask's orientation rule.
		if (button.getCompoundDrawables()[0] != null)
			button.setCompoundDrawablesWithIntrinsicBounds(
					DrawableIds.ic_load_log, 0, 0, 0);
		else
			button.setCompoundDrawablesWithIntrinsicBounds(0,
					DrawableIds.ic_load_log, 0, 0);		
	}

}
