/*
 * Tracks whether the screen is on. register points ccc71_screen_receiver at this monitor, seeds
 * the state as 1 or 0, then registers the receiver, which sets 0 or 1 on screen-off and screen-on
 * broadcasts.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;

import ccc71.utils.phone.receivers.ccc71_screen_receiver;

public final class ScreenMonitor extends Monitor {
    private static int[] colors = {0,
	0xFFBBBB00,
	0xFF888800,
	0xFF888800,};
	
	public static int getColor(int state) {
		return colors[state];
	}

	
	public ScreenMonitor(Context ctx, String name) {
		super(ctx, -128, name);
	}

	@Override
	public final void register(Context context) {
		ccc71_screen_receiver.monitor = this;
		this.state = ccc71_screen_receiver.isScreenOn(context);
		ccc71_screen_receiver.register(context);
	}
	
	@Override
	public final void unregister(Context context) {
		ccc71_screen_receiver.unregister(context);
		ccc71_screen_receiver.monitor = null;
	}
	@Override
	public final int mapValue(int value) {
		// Screen on (1) reads as 3 right after a change, which is the last index of colors; off
		// reads as 2.
		return value+2;
	}
}
