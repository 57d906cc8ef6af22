/*
 * Drives a row's voltage from its seek bar, using the bar's id as the row index. While the thumb
 * moves, only the in-memory table and that row's display change. The new value is applied in the
 * background once the touch ends.
 */
package ccc71.pmw.lib;

import android.widget.SeekBar;

final class VoltageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final pmw_voltage_table table;

	VoltageSeekBarListener(pmw_voltage_table voltageTable) {
		this.table = voltageTable;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress events that arrive while the activity is closing are ignored.
		if (this.table.isFinishing())
			return;
		// Changes set in code, such as the setProgress call in updateRow, must not write back into
		// the table.
		if (fromUser) {
			final int id = seekBar.getId();

			// Example: step 125 and progress 300 give round(300/125.0) = 2, so the value is
			// minVoltage + 250.
			final int v = (Math
					.round((float) progress / this.table.voltageStep) * this.table.voltageStep)
					+ this.table.minVoltage;
			// Column 0 is copied from the defaults so that a row that was unset becomes complete.
			this.table.voltageTable[id][0] = this.table.defaultValues[id][0];
			this.table.voltageTable[id][this.table.valueColumn] = v;
			this.table.updateRow(id);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		final int id = seekBar.getId();

		// Applying only at the end of a drag starts one task per gesture rather than one per
		// progress step.
		VoltageApplyTask task = new VoltageApplyTask(this.table);
		task.execute(id);
	}
}
