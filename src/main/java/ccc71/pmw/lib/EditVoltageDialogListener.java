/*
 * Handles the OK button of the voltage edit dialog. It parses the typed number and stores it in
 * the working voltage table, at the saved row and at the column the activity has selected when OK
 * is pressed. It then asks the activity to update that row's display.
 */
package ccc71.pmw.lib;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditVoltageDialogListener implements DialogInterface.OnClickListener {
    final EditVoltageClickListener outer;
    private final int position;
    private final EditText et;

    EditVoltageDialogListener(final EditVoltageClickListener outer, final int position, final EditText et)
    {
        this.outer = outer;
        this.position = position;
        this.et = et;
    }

    @Override
	public void onClick(DialogInterface dialog, int whichButton) {
		int value;
		try {
			value = Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {
			// empty or invalid input leaves the row unchanged
			return;
		}
		outer.activity.voltageTable[position][outer.activity.valueColumn] = value;
		outer.activity.updateRow(position);
	}
}
