/*
 * Clears the selection, setting pendingAction back to 0 with no highlighted label, then has the
 * analyzer reload its data.
 */
package ccc71.pmw.lib;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final pmw_analyzer analyzer;
	ResetClickListener(pmw_analyzer _analyzer) {
		analyzer = _analyzer;
	}
	@Override
	public final void onClick(View v) {
		analyzer.pendingAction = 0;
		analyzer.statusLabel = null;
		analyzer.reloadData();
	}
}
