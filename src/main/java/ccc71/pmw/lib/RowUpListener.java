/*
 * Mirrors the down button for a row's up button. The view id is the row index, so the selected
 * column rises by one step and that row is applied in the background.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.view.View.OnClickListener;

final class RowUpListener implements OnClickListener {

	final pmw_voltage_table table;

	RowUpListener(pmw_voltage_table table) {
		this.table = table;
	}

	@Override
	public final void onClick(View v) {
		final int index = v.getId();
		// An unset row (zero) is seeded from defaultValues first: default 1200 with step 125 gives
		// 1325.
		if (this.table.voltageTable[index][this.table.valueColumn] != 0) {
			this.table.voltageTable[index][this.table.valueColumn] += this.table.voltageStep;
		} else {
			this.table.voltageTable[index][0] = this.table.defaultValues[index][0];
			this.table.voltageTable[index][this.table.valueColumn] = this.table.defaultValues[index][this.table.valueColumn]
					+ this.table.voltageStep;
		}
		VoltageApplyTask task = new VoltageApplyTask(this.table);
		task.execute(index);
	}
}
