/*
 * Snapshots the on-screen log rows on the UI thread and hands them to SaveLogTask to write in the
 * background.
 */
package ccc71.pmw.lib;

import android.view.View;

import ccc71.utils.ccc71_text_view;

import java.util.ArrayList;

final class SaveLogClickListener implements View.OnClickListener {
	final pmw_logcat	logcat;

	SaveLogClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		ArrayList<String> lines = new ArrayList<String>();
		// Parallel to lines: index i in both lists belongs to the same row.
		ArrayList<Integer> levels = new ArrayList<Integer>();
		final int nb = pmw_logcat.logContainer.getChildCount();
		for (int i = 0; i < nb; i++) {
			View curr = pmw_logcat.logContainer.getChildAt(i);
			// Only ccc71_text_view children are saved. Other child views are skipped.
			if (curr instanceof ccc71_text_view) {
				ccc71_text_view ctv = (ccc71_text_view) curr;
				// The view id holds the row's log level, which SaveLogTask turns into a letter
				// prefix.
				levels.add(ctv.getId());
				lines.add(ctv.getFullText().toString());
			}
		}
		SaveLogTask task = new SaveLogTask(this, lines, levels);
		task.execute();
	}
}
