package ccc71.pmw.lib;

import android.view.View;

import ccc71.utils.FileBrowserDialog;

final class ActionClickListener implements View.OnClickListener {
	final at_build activity;

	ActionClickListener(final at_build ccc71AtBuild) {
		activity = ccc71AtBuild;
	}

	@Override
	public final void onClick(final View v) {
		// Opens a browser that lists only files, starting in the build directory. The chosen file
		// comes back through FileScanCallback.
		FileScanCallback fsl = new FileScanCallback(this);
		FileBrowserDialog fbd = new FileBrowserDialog(activity, activity.getString(StringIds.selectFileTitle),
				activity.buildDir, false, fsl);
		fbd.hideDirectories();
		fbd.show();
	}
}
