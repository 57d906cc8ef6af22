/*
 * Runs after the table load to enable the filter button, attach the context menu listener to it,
 * and restore the saved scroll position.
 */
package ccc71.pmw.lib;

import android.widget.Button;
import android.widget.ScrollView;

final class ScrollAfterLoad implements Runnable {
	public final void run() {
		Button scan = (Button)this.loader.activity.findViewById(ViewIds.filterLabelButton);
		scan.setEnabled(true);
		scan.setOnClickListener(this.loader.activity.contextMenuListener);
		// A saved position of 0 skips the scroll.
		if(this.loader.activity.scrollPosition!=0) {
			ScrollView sw = (ScrollView)this.loader.activity.findViewById(ViewIds.appScroll);
			if(sw!=null) {
				sw.scrollTo(0, this.loader.activity.scrollPosition);
			}
		}
	}

	ScrollAfterLoad(final AppListLoader loader) {
		super();
		this.loader = loader;
	}

	final AppListLoader loader;
}
