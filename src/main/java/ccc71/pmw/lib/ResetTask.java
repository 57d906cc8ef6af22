/*
 * Deletes the saved reset file off the UI thread. If the activity is still running afterwards, it
 * turns the reset button back into a plain "reset all" button, wired to resetAllListener with no
 * long-press handler, and reloads the voltages.
 */
package ccc71.pmw.lib;

import android.widget.Button;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.android.BackgroundTask;

final class ResetTask extends BackgroundTask {
    final ResetLongClickListener outer;

    ResetTask(final ResetLongClickListener outer)
    {
        this.outer = outer;
    }

    @Override
	protected Object doInBackground(Object... params) {
		CpuManager.deleteResetFile(outer.activity);
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		// Skipping the UI work avoids touching the views of an activity that is going away.
		if (outer.activity.isFinishing()) {
			return;
		}

		Button b = (Button)outer.activity.findViewById(ViewIds.reset_button);
		b.setText(StringIds.reset_all);
		b.setOnClickListener(outer.activity.resetAllListener);
		b.setOnLongClickListener(null);
		
		outer.activity.loadVoltages();
	}
}
