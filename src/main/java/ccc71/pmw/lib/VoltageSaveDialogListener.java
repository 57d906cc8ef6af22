/*
 * On confirm, turns the typed name into a path under the fixed voltages folder and starts a
 * VoltageSaveTask with the activity's CpuManager. An empty name closes the dialog without saving.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.EditText;

import ccc71.pmw.backup.CpuManager;

final class VoltageSaveDialogListener implements DialogInterface.OnClickListener {
    final VoltageSaveClickListener parent;
    private final EditText input;

    VoltageSaveDialogListener(final VoltageSaveClickListener parent,final EditText input)
    {
        this.parent = parent;
        this.input = input;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        String fileName = input.getText().toString();
        CpuManager helper = parent.activity.device;
        if (fileName == null || fileName.length() == 0) {
        	return;
        }
        // The name is appended as typed, with no extension added; for example, "cpu1" gives
        // /sdcard/pmw/voltages/cpu1.
        final String path = "/sdcard/pmw/voltages/" + fileName;
        new VoltageSaveTask(this,helper,path).execute(new Void[0]);
	}
}
