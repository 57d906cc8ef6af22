/*
 * Applies the device reset in the background. If the activity is still running afterwards, it
 * relabels the reset button "reset saved", wires its click to presetListener and reloads the
 * voltages. The button's long-press handler is left as it was.
 */
package ccc71.pmw.lib;

import android.widget.Button;

import ccc71.utils.android.BackgroundTask;

final class VoltageRefreshTask extends BackgroundTask {
    final VoltageRefreshClickListener outer;

    VoltageRefreshTask(final VoltageRefreshClickListener outer)
    {
        this.outer = outer;
    }

    @Override
	protected Object doInBackground(Object... params) {
		outer.activity.device.applyReset(outer.activity);
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (outer.activity.isFinishing()) {
			return;
		}
		
		Button b = (Button)outer.activity.findViewById(ViewIds.reset_button);
		b.setText(StringIds.reset_saved);
		b.setOnClickListener(outer.activity.presetListener); 
		
		outer.activity.loadVoltages();
	}
}
