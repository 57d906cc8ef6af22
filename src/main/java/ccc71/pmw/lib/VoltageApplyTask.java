/*
 * Writes or resets the voltage table in the background behind a non-cancelable spinner dialog. The
 * single Integer parameter is either a row index or a marker. With -2 the working table is
 * replaced by the reset voltages; with any other value the current table is applied and the table
 * the device returns is kept. Afterwards the dialog is dismissed and either one row is redrawn or,
 * for -1 and -2, the whole table.
 */
package ccc71.pmw.lib;

import android.app.ProgressDialog;

import ccc71.utils.android.BackgroundTask;

final class VoltageApplyTask extends BackgroundTask {
    final pmw_voltage_table outer;
    ProgressDialog progressDialog;

    VoltageApplyTask(final pmw_voltage_table outer)
    {
        this.outer = outer;
    }

    @Override
	protected Object doInBackground(Object... params) {
		Integer []arr = { (Integer)params[0] };
		if (arr[0] == -2) {
		    outer.voltageTable = outer.device.readResetVoltages(outer.getApplicationContext());
		} else {
            outer.voltageTable = outer.device.applyVoltageTable(outer.voltageTable); 
		}
		return arr[0];
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Integer idx = (Integer)result;
		
		if (!outer.isFinishing()) {
            try{
                // Any exception from dismiss is swallowed, so the redraw below still runs.
                progressDialog.dismiss();
            }catch(Exception e){}
			
			if (idx != -1 && idx != -2)
				outer.updateRow(idx);
			else
				outer.refreshTable();
			super.onPostExecute(idx);
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(outer);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(outer.getString(StringIds.applying_voltages));
        progressDialog.setCancelable(false);
        progressDialog.show();
		super.onPreExecute();
	}
}
