package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

final class RestartLogcatClickListener implements View.OnClickListener {
	final OptionsDialogClickListener parent;

	private final AlertDialog dlg;

	RestartLogcatClickListener(final OptionsDialogClickListener parent, final AlertDialog dlg) {
		super();
		this.parent = parent;
		this.dlg = dlg;
	}

	/**
	 * Unlike reset, this switches to kernel mode. That hides root log and shows reset in the options
	 * dialog, and keeps the clear button from running logcat -c.
	 */
	@Override
	public final void onClick(final View view) {
		parent.logcat.stopReader();
		this.dlg.dismiss();
		try {
			pmw_logcat.logContainer.removeAllViews();
		} catch (Exception e) {
			Log.e("android_tuner", "Failed to clear logcat screen: " + e);
		}
		parent.logcat.restoring = false;
		parent.logcat.kernelMode = true;
		parent.logcat.logRetained = false;
		parent.logcat.initLogReader();
	}

}
