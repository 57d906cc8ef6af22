/*
 * Saves the voltage script to the given path through CpuManager in the background and keeps the
 * result in success. onPostExecute reads that flag after the background step has finished and
 * shows a success or failure toast. The task changes no table or view.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class VoltageSaveTask extends BackgroundTask {
    final VoltageSaveDialogListener outer;

    VoltageSaveTask(final VoltageSaveDialogListener outer,final CpuManager helper, final String path)
    {
        this.outer = outer;
        this.helper = helper;
        this.path = path;
    }

    private final CpuManager helper;
    private final String path;
    boolean success;

	@Override
	protected Object doInBackground(Object... params) {
        success = helper.saveVoltageScript(path);
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (success)
			Toast.makeText(outer.parent.activity, StringIds.save_success, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(outer.parent.activity, StringIds.save_failed, Toast.LENGTH_SHORT).show();
	}
}
