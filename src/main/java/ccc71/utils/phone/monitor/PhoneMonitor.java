/*
 * Base for monitors fed by telephony events; all instances share one PhoneListener and one static
 * list. The first register starts listening for call and service state, later ones only join the
 * list, and the unregister that empties the list stops the listener. Subclasses implement
 * onCallState and onServiceState.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public abstract class PhoneMonitor extends Monitor {
	/**
	 * Registered PhoneMonitor instances in registration order. PhoneListener walks this list, and
	 * an empty list means the system listener is off.
	 */
	static ArrayList monitors = new ArrayList();
	private static TelephonyManager mgr = null;
	private static PhoneStateListener phoneListener = new PhoneListener();

	public PhoneMonitor(Context ctx, int _type, String _name) {
		super(ctx, _type, _name);
	}
	@Override
	public final void register(Context context) {
		if (monitors.size()==0) {
			if (mgr == null) {
				// "phone" is the telephony system service name; the manager is cached for both
				// register and unregister.
				mgr = (TelephonyManager) context.getSystemService("phone");
			}
			mgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE|PhoneStateListener.LISTEN_SERVICE_STATE);
			Log.i("process_monitor_widget", "Registered phone listener");
		}
		monitors.add(this);
	}
	@Override
	public final void unregister(Context context) {
		// Removing before the size check means the listener stops only when this was the last
		// entry.
		monitors.remove(this);		
		if (monitors.size()==0) {
			if (mgr == null) {
				mgr = (TelephonyManager) context.getSystemService("phone");
			}
			mgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			Log.i("process_monitor_widget", "Unregistered phone listener");
		}
	}

	public abstract void onServiceState(ServiceState service);
	public abstract void onCallState(int state);
}
