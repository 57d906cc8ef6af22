package ccc71.utils.android;

import android.content.Context;
import android.os.PowerManager;
import android.widget.RemoteViews;

/**
 * Class providing specified helper methods for old devices.
 *
 * @see MemoryCompat
 */
public class RemoteViewsCompat extends MemoryCompat {
	/** A {@code PowerManager} reference which is shared for all contexts. */
	protected static PowerManager powerManager = null;

	@Override
	public final void removeRemoteViews(final RemoteViews remoteViews, final int viewId) {
		remoteViews.removeAllViews(viewId);
	}

	@Override
	public final void addRemoteView(final RemoteViews remoteViews, final int viewId, final RemoteViews childRemoteViews) {
		remoteViews.addView(viewId, childRemoteViews);
	}

	@Override
	public final boolean isScreenOn(final Context context) {
		// This class keeps its own cached PowerManager, separate from the private one in
		// BaseCompat. Both are filled from the first context seen.
		if (powerManager == null) {
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		return powerManager.isScreenOn();
	}
}
