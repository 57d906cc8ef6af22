/*
 * Reads the stripe colour on a background thread, then posts a RowStripeRunnable that reorders and
 * stripes the table rows on the handler's thread.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.widget.TableLayout;

import java.util.ArrayList;

final class RowSortThread extends Thread {
	private final ArrayList apps;
	private final TableLayout layout;
	private final Handler handler;

	RowSortThread(TableLayout tableLayout, ArrayList arraylist, Handler handler2) {
		super();
		layout = tableLayout;
		apps = arraylist;
		handler = handler2;
	}

	public final void run() {
		super.run();
		int stripeColor = ccc71.pmw.lib.pmw_settings.getStripeColor(layout.getContext());
		ArrayList rows = new ArrayList();
		int size = apps.size();
		// apps is passed on as the row indexes to follow, with a new empty list that the runnable
		// fills with views.
		handler.post(new RowStripeRunnable(this, size, apps, rows, layout, stripeColor));
	}
}
