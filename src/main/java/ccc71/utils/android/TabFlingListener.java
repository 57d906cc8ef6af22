package ccc71.utils.android;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Class implementing a FlingListener for the custom {@code TabHost}.
 */
final class TabFlingListener extends GestureDetector.SimpleOnGestureListener {
	/** Threshold for still detecting tab-change-swipes. */
	private final int velocityThreshold;
	/** The custom {@code TabHost}. */
	final FlingableTabHost host;

	/**
	 * Constructor setting necessary arguments.
	 *
	 * @param host The {@code TabHost}.
	 * @param velocityThreshold The threshold of the x-velocity.
	 */
	TabFlingListener(final FlingableTabHost host, final int velocityThreshold) {
		super();
		this.host = host;
		this.velocityThreshold = velocityThreshold;
	}
	
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Number of tabs; the upper bound when clamping the new index.
		final int maxTab = host.getTabWidget().getChildCount();
		int tab = host.getCurrentTab();

		final int yLimit = host.getTabWidget().getHeight();
		// Flings that start on the tab strip, at or above its bottom edge, are ignored here.
		if (e1.getY() <= yLimit) {
			return false;
		}

		// Tab change
		if (Math.abs(velocityX) > velocityThreshold && Math.abs(velocityY) < velocityThreshold * 2) {
			// A negative x-velocity is a leftward swipe and moves to the next tab. With threshold
			// 100, velocityX -300 and velocityY 150 move one tab right.
			final boolean tabChangeFromRightToLeft = velocityX < 0;
			tab += tabChangeFromRightToLeft ? 1 : -1;
			// Clamped to the first and last tab, so a fling past either end changes nothing and
			// starts no animation.
			if (tab < 0) {
				tab = 0;
			} else if (tab > maxTab - 1) {
				tab = maxTab - 1;
			}

			if (tab != host.getCurrentTab()) {
				// Taken before setCurrentTab, because afterwards getCurrentView returns the new
				// tab's view.
				final View currentView = host.getCurrentView();
				host.setCurrentTab(tab);
				host.getCurrentView().startAnimation(tabChangeFromRightToLeft ? host.slideInLeft : host.slideOutLeft);
				currentView.startAnimation(tabChangeFromRightToLeft ? host.slideInRight : host.slideOutRight);
				FlingableTabHost.scrollToCurrentTab(host);
			}
		}
		
		super.onFling(e1, e2, velocityX, velocityY);
		// Always false, whether or not the tab changed.
		return false;
	}
}
