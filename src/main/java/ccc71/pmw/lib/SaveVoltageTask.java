/*
 * Background task that makes the voltage table's CpuManager install its init script, using the
 * context passed in at construction, and returns no result.
 */
package ccc71.pmw.lib;

import android.content.Context;

import ccc71.utils.android.BackgroundTask;

final class SaveVoltageTask extends BackgroundTask {
	final pmw_voltage_table table;
	private final Context context;

	SaveVoltageTask(pmw_voltage_table table, Context context) {
		this.table = table;
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		this.table.device.installInitScript(this.context);
		return null;
	}
}
