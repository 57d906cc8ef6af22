/*
 * Loads a saved voltage file through CpuManager in the background and sets the activity's working
 * table from the manager's copyVoltageTable. It then reports success or failure with a toast and
 * redraws the whole table.
 */
package ccc71.pmw.lib;

import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class VoltageLoadTask extends BackgroundTask {
    final VoltageFileSelectedListener outer;

    VoltageLoadTask(final VoltageFileSelectedListener outer, final CpuManager helper, final String path)
    {
        this.outer = outer;
        this.helper = helper;
        this.path = path;
    }

    final private CpuManager helper;
    final private String path;
    boolean success;

	@Override
	protected Object doInBackground(Object... params) {
        success = helper.restoreVoltageTable(path);
        // The table is taken whether or not the restore succeeded, so a failed load still replaces
        // the working table with whatever the manager returns.
        outer.clickListener.activity.voltageTable = helper.copyVoltageTable();
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// The toast is shown even when the activity is finishing; only the redraw is skipped then.
		if (success)
			Toast.makeText(outer.clickListener.activity, StringIds.load_success, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(outer.clickListener.activity, StringIds.load_failed, Toast.LENGTH_SHORT).show();
		if (!outer.clickListener.activity.isFinishing()) {
			outer.clickListener.activity.reloadTable(-1);
		}
	}
}
