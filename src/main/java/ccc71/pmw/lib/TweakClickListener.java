/*
 * Toggles the process table for a tweak level when one of that level's views is clicked. A
 * background load starts whenever the table is shown.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;

import ccc71.pmw.backup.LowMemoryKillerTuner;

@SuppressWarnings("boxing") 
final class TweakClickListener implements View.OnClickListener {
	final pmw_memory_tweak tweakActivity;

	TweakClickListener(pmw_memory_tweak tweaks) {
		tweakActivity = tweaks;
	}

	@SuppressWarnings("boxing")
	@Override
	public final void onClick(View arg0) {
		LowMemoryKillerTuner helper = new LowMemoryKillerTuner();
		for (int i = 0; i < pmw_memory_tweak.seekBarIds.length; i++) {
			// Clicking the view in column 0, 2 or 4 of a seekBarIds row toggles the table whose id
			// is in column 3.
			if (pmw_memory_tweak.seekBarIds[i][0] == arg0.getId()
			|| pmw_memory_tweak.seekBarIds[i][2] == arg0.getId()
			|| pmw_memory_tweak.seekBarIds[i][4] == arg0.getId()) {
				TableLayout table = (TableLayout) tweakActivity.findViewById(pmw_memory_tweak.seekBarIds[i][3]);
				if (table.getVisibility() == View.GONE) {
					table.setVisibility(View.VISIBLE);
					
					if (table != null) {					
						// The Handler is created here on the UI thread, so the loader's post draws
						// the table there. The row index i is passed as the level to list, and
						// minimum priority keeps the load from competing with the UI.
						Thread t= new TableLoaderThread(this, new Handler(), table, helper, i);
						t.setPriority(Thread.MIN_PRIORITY);
						t.start();
					}
				} else {
					// Hiding the table keeps its rows; they are rebuilt the next time it is shown.
					table.setVisibility(View.GONE);
				}
			}
		}
	}
}
