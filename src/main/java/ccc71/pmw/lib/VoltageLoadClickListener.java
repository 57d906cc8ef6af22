/*
 * Opens a file browser on the fixed voltages folder so the user can pick a saved voltage file. The
 * chosen file goes to VoltageFileSelectedListener together with the activity's CpuManager. Nothing
 * opens while that manager has not been created or the activity is finishing.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.FileBrowserDialog;
import ccc71.utils.FileClickListener;

final class VoltageLoadClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    VoltageLoadClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		final CpuManager helper = activity.device;
		if (activity.device == null || activity.isFinishing()) {
			return;
		}

		FileClickListener listener = new VoltageFileSelectedListener(this,helper);
		FileBrowserDialog fileBrowser = new FileBrowserDialog(activity, activity.getString(StringIds.load_voltages), "/sdcard/pmw/voltages/", false, listener);
		
		fileBrowser.hideDirectories();
		fileBrowser.show();
	}
}
