/*
 * Scrolls a ScrollView vertically to a fixed offset and logs the offset it reached, which
 * ScrollView clamps to the content's range.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	private final ScrollView view;
	private final int scrollY;
	final PackageInfoLoader loader;

	ScrollRunnable(PackageInfoLoader l, ScrollView v, int y) {
		loader = l;
		view = v;
		scrollY = y;
	}

	@Override
	public final void run() {
		view.scrollTo(0, scrollY);
		Log.i("process_monitor_widget", "Resulting scroll=" + view.getScrollY());			
	}
}
