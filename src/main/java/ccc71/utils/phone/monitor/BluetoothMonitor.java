/*
 * Tracks Bluetooth state for display. register seeds the state from ccc71_bt_receiver, then hooks
 * this monitor into that receiver, which pushes later changes through setState. getColor turns a
 * raw or mapped state into an ARGB color.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;

import ccc71.utils.phone.receivers.ccc71_bt_receiver;

public final class BluetoothMonitor extends Monitor {
    private static int[] colors = {0,
	0xFF0000FF,
	0xFF8080FF,
	0xFF000088,
	0xFF0000AA,
	0xFF4040AA,};
	
    
	public static int getColor(int state) {
		return colors[state];
	}

	@Override
	public final void register(Context context) {
		state = ccc71_bt_receiver.currentState();
		ccc71_bt_receiver.register(context);
		ccc71_bt_receiver.monitor = this;
	}
	@Override
	public final void unregister(Context context) {
		ccc71_bt_receiver.unregister(context);
		ccc71_bt_receiver.monitor = null;
	}
	@Override
	public final int mapValue(int value) {
		// Raw states 0..2 read as 3..5 on the first takeState after a change (connected 2 becomes
		// 5), so colors needs six entries.
		return value+3;
	}
	public BluetoothMonitor(Context ctx, String name) {
		super(ctx, -130, name);
	}

}
