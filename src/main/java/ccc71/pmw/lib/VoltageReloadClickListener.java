/*
 * A click asks the activity to reload its voltage table with the argument -2, while the other
 * listeners here pass -1.
 */
package ccc71.pmw.lib;

import android.view.View;

final class VoltageReloadClickListener implements View.OnClickListener {
    final pmw_voltage_table activity;

    VoltageReloadClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        activity.reloadTable(-2);
	}
}
