/*
 * Asks for a file name in a dialog pre-filled with the default name. On Yes, the input box is
 * handed to VoltageSaveDialogListener, which saves the voltages. Nothing happens when no
 * CpuManager exists yet or the activity is finishing.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class VoltageSaveClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    VoltageSaveClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		if (activity.device == null || activity.isFinishing()) {
			return;
		}

		final EditText input = new EditText(activity);
        input.setText(StringIds.default_file_name);
        
        new AlertDialog.Builder(activity)
        	.setTitle(StringIds.save_voltages)
        	.setView(input)
        	.setPositiveButton(android.R.string.yes, new VoltageSaveDialogListener(this,input))
        	.setNegativeButton(android.R.string.no, null)
        	.show();
	}


}
