/*
 * Lowers every row of the voltage table by one step in a single tap, then applies the result in
 * the background.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.view.View.OnClickListener;

final class StepDownAllListener implements OnClickListener {

	final pmw_voltage_table table;

	StepDownAllListener(pmw_voltage_table table) {
		this.table = table;
	}

	@Override
	public final void onClick(View v) {
		// Step down all voltages in the voltage table
		final int len = this.table.voltageTable.length;
		for (int i = 0; i < len; i++) {
			// Unset rows (zero) start from their default, so a default of 1000 with step 125
			// becomes 875.
			if (this.table.voltageTable[i][this.table.valueColumn] != 0) {
				this.table.voltageTable[i][this.table.valueColumn] -= this.table.voltageStep;
			} else {
				this.table.voltageTable[i][0] = this.table.defaultValues[i][0];
				this.table.voltageTable[i][this.table.valueColumn] = this.table.defaultValues[i][this.table.valueColumn] - this.table.voltageStep;
			}
		}
		VoltageApplyTask task = new VoltageApplyTask(this.table);
		// Index -1 applies the whole table, as described on reloadTable, since every row changed.
		task.execute(-1);
	}
}
