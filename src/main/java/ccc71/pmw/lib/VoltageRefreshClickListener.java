/*
 * A click on the button starts a VoltageRefreshTask for the voltage table activity; no other work
 * is done on the UI thread.
 */
package ccc71.pmw.lib;

import android.view.View;

final class VoltageRefreshClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    VoltageRefreshClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
		new VoltageRefreshTask(this).execute(new Void[0]);		
	}
}
