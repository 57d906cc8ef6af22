/*
 * Runnable that asks the given scroll view to lay itself out again each time it is run.
 */
package ccc71.utils;

final class ScrollLayoutRunnable implements Runnable {
		final ccc71_horizontal_scroll_view scrollView;
		
		ScrollLayoutRunnable(ccc71_horizontal_scroll_view scrollView) {
			this.scrollView = scrollView;
		}
		
		@Override
		public final void run() {
			scrollView.requestLayout();
		}
	}
