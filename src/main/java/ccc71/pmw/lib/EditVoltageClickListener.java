/*
 * Opens a numeric input dialog for one row of the voltage table when that row's view is clicked.
 * The box is pre-filled from the working table's selected column, or from the default table when
 * that cell is 0. Confirming hands the row index and the input box to EditVoltageDialogListener,
 * which writes the value back.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

final class EditVoltageClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    EditVoltageClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		// The clicked view's id is the row index, so row views must carry their index as their id.
		int position = v.getId();
		// create and set up an editbox
		final EditText et = new EditText(activity);

		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// if we have a voltage already selected then set it here
		if (activity.voltageTable[position][activity.valueColumn] != 0) {
			et.setText("" + activity.voltageTable[position][activity.valueColumn]);
		} else {
			et.setText("" + activity.defaultValues[position][activity.valueColumn]);
		}
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.selectAll();

        // Asks the window to show the soft keyboard, so the preselected number can be typed over
        // straight away.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        new AlertDialog.Builder(activity)
            .setMessage(StringIds.enter_voltage)
            .setCancelable(true)
            .setView(et)
            .setPositiveButton(android.R.string.ok,  new EditVoltageDialogListener(this,position,et))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
	}

}
