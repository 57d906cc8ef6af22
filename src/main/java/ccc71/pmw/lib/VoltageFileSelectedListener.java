/*
 * Receives the file picked in the voltage load browser, logs its absolute path and starts a
 * VoltageLoadTask with it. The CpuManager passed in by VoltageLoadClickListener goes to the task,
 * and the link back to that listener lets the task reach the activity.
 */
package ccc71.pmw.lib;

import android.util.Log;

import java.io.File;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.FileClickListener;

final class VoltageFileSelectedListener extends FileClickListener {
    final VoltageLoadClickListener clickListener;
    private final CpuManager helper;

    VoltageFileSelectedListener(final VoltageLoadClickListener clickListener, final CpuManager helper) {
        this.clickListener = clickListener;
        this.helper = helper;
    }

    @Override
	public void onFileSelected(File file) {
        String path = file.getAbsolutePath();
        Log.d("process_monitor_widget","Loading voltage from " + path);
        new VoltageLoadTask(this, helper, path).execute(new Void[0]);
    }
}
