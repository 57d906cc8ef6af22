/*
 * Handles the options dialog's load button. It closes that dialog and opens a file browser at the
 * configured log directory, with directories hidden. The chosen file goes to
 * LogFileSelectedListener, which loads it with LoadLogTask.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;

import ccc71.utils.FileBrowserDialog;
import ccc71.utils.FileClickListener;

final class ChooseLogDirClickListener implements View.OnClickListener {
	/**
	 * Reached from LogFileSelectedListener as parent.parent.logcat to get at the activity.
	 */
	final OptionsDialogClickListener	parent;
	private final AlertDialog	dlg;

	ChooseLogDirClickListener(final OptionsDialogClickListener parent, final AlertDialog dlg) {
		super();
		this.parent = parent;
		this.dlg = dlg;
	}

	@Override
	public final void onClick(final View view) {
		// The options dialog is dismissed before the browser opens, so both are never shown at
		// once.
		this.dlg.dismiss();
		FileClickListener lfcl = new LogFileSelectedListener(this);
		FileBrowserDialog dialog = new FileBrowserDialog(this.parent.logcat,
				this.parent.logcat.getString(ResourceIds.title_load_log), pmw_settings.getLogDir(this.parent.logcat),
				false, lfcl);
		dialog.hideDirectories();
		dialog.show();
	}

}
