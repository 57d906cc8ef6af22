/*
 * Turns phone call state into a number for display. PhoneListener calls onCallState on each
 * registered PhoneMonitor, and this one stores idle as 0, off-hook as 1 and ringing as 2.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public final class CallMonitor extends PhoneMonitor {
    static int[] colors = {0,
	0xFF00AA00,
	0xFFAAAA00,
	0xFF008800,
	0xFF005500,
	0xFF55AA00,};
    
    
    
	public static int getColor(int state) {
		return colors[state];
	}

	public CallMonitor(Context ctx, String name) {
		super(ctx, -132, name);
	}

	@Override
	public final void onCallState(int state) {
		// Any other call state value leaves the current state as it is.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			setState(0);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			setState(2);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			setState(1);
			break;
		}
	}

	@Override
	public final int mapValue(int value) {
		// Ringing (2) reads as 5 on the first takeState after a change, which is the last index of
		// colors.
		return value+3;
	}

	@Override
	public final void onServiceState(ServiceState service) {
		//service state is not tracked here
	}

}
