/*
 * Converts telephony service state into a display state through the shared PhoneListener: power
 * off is 0, out of service 1, emergency only 2 and in service 3.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;
import android.telephony.ServiceState;

public final class ServiceMonitor extends PhoneMonitor {
    private static int[] colors = {0,
	0xFF008800,
	0xFF884400,
	0xFF00AA00,
	0xFF005500,
	0xFF005500,
	0xFF446600,
	0xFF447700,};
    
	public static int getColor(int state) {
		return colors[state];
	}
	
	public ServiceMonitor(Context ctx, String name) {
		super(ctx, -131, name);
	}

	@Override
	public final void onServiceState(ServiceState service) {
		// Any other service state leaves the current value unchanged.
		switch (service.getState()) {
		case ServiceState.STATE_EMERGENCY_ONLY:
			setState(0x02);
			break;
		case ServiceState.STATE_IN_SERVICE:
			setState(0x03);
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
			setState(0x01);
			break;
		case ServiceState.STATE_POWER_OFF:
			setState(0x00);
			break;
		}
	}

	@Override
	public final int mapValue(int value) {
		// Adding 4 moves a fresh change into indices 4..7 (in service 3 becomes 7), so colors
		// holds eight entries.
		return value+4;
	}

	@Override
	public final void onCallState(int state) {
		//call state is not tracked here
	}
}
