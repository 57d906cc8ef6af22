/*
 * Tracks Wi-Fi as off 0, on 1 or connected 2. register seeds the state from ccc71_wifi_receiver,
 * registers that receiver and makes this monitor its target.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;

import ccc71.utils.phone.receivers.ccc71_wifi_receiver;

public final class WifiMonitor extends Monitor {
    private static int[] colors = {0,
	0xFF0000FF,
	0xFF8080FF,
	0xFF000088,
	0xFF0000AA,
	0xFF4040FF,};
	
    
    public static int getColor(int state) {
		return colors[state];
	}
    
	public WifiMonitor(Context ctx, String name) {
		super(ctx, -129, name);
	}
	@Override
	public final void register(Context context) {
		// Any exception is swallowed and the steps after the failing one are skipped, so the
		// monitor can end up not hooked to the receiver.
		try {
			state = ccc71_wifi_receiver.readState(context);
			ccc71_wifi_receiver.register(context);
			ccc71_wifi_receiver.monitor = this;
		} catch (Exception ex) {
		}
	}
	@Override
	public final void unregister(Context context) {
		ccc71_wifi_receiver.unregister(context);
		ccc71_wifi_receiver.monitor = null;
	}
	@Override
	public final int mapValue(int value) {
		// Connected (2) reads as 5 just after a change.
		return value+3;
	}
}
