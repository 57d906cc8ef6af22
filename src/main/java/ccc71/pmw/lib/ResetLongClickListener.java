/*
 * A long press on the reset button starts a ResetTask for the voltage table activity and returns
 * true, which marks the long press as consumed.
 */
package ccc71.pmw.lib;

import android.view.View;

final class ResetLongClickListener implements View.OnLongClickListener {
    final pmw_voltage_table activity;

    ResetLongClickListener(final pmw_voltage_table activity)
    {
        this.activity = activity;
    }

    @Override
	public boolean onLongClick(View v) {
		new ResetTask(this).execute(new Void[0]);
		return true;
	}	
}
