/*
 * Toggles the storage browser between locations. When the current folder is on the external SD
 * card it opens the null folder; anywhere else it opens the external SD path.
 */
package ccc71.pmw.lib;

import android.view.View;

final class RebootClickListener implements android.view.View.OnClickListener {
	private final pmw_sd activity;

	RebootClickListener(pmw_sd monitorActivity) {
		activity = monitorActivity;
	}

	@Override
	public final void onClick(final View v) {
		if (activity.analyzer.isCurrentOnExtSd()) {
			activity.openFolder(null);
		} else {
			activity.openFolder(ccc71.pmw.process.StorageAnalyzer.getExtSdPath());
		}
	}
}
