/*
 * Opens the search dialog while no search is set, and the context menu once a search text exists.
 */
package ccc71.pmw.lib;

import android.view.View;

final class FilterOrMenuClickListener implements View.OnClickListener {
	final pmw_logcat	logcat;

	FilterOrMenuClickListener(final pmw_logcat logcat) {
		super();
		this.logcat = logcat;
	}

	@Override
	public final void onClick(final View view) {
		if (this.logcat.searchText == null)
			this.logcat.showSearchDialog();
		else {
			// The view is registered before openContextMenu, because the menu opens only for a
			// registered view.
			this.logcat.registerForContextMenu(view);
			
			this.logcat.openContextMenu(view);
		}
	}

}
