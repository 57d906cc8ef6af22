/*
 * Raises every row of the working voltage table by one voltage step in the selected column, then
 * redraws with reloadTable(-1).
 */
package ccc71.pmw.lib;

import android.view.View;

final class VoltageIncreaseClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    VoltageIncreaseClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		int count = activity.voltageTable.length;
		for (int i = 0; i < count; i++) {
			if (activity.voltageTable[i][activity.valueColumn] != 0) {
				activity.voltageTable[i][activity.valueColumn] += activity.voltageStep;
			} else {
				activity.voltageTable[i][0] = activity.defaultValues[i][0]; //frequency
				activity.voltageTable[i][activity.valueColumn] = activity.defaultValues[i][activity.valueColumn] + activity.voltageStep;
			}
		}
		activity.reloadTable(-1);
	}
}
