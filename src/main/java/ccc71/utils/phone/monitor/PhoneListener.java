/*
 * Single telephony listener shared by all phone monitors. Each call-state or service-state
 * callback is forwarded, in list order, to every PhoneMonitor in PhoneMonitor.monitors, and each
 * monitor acts on the event it tracks.
 */
package ccc71.utils.phone.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

final class PhoneListener extends PhoneStateListener {
	 
	@Override
	public final void onCallStateChanged(int current_state, String stuff) {
		super.onCallStateChanged(current_state, stuff);
		 
		int size = PhoneMonitor.monitors.size();
		for(int i=0; i< size; i++) {
			((PhoneMonitor) PhoneMonitor.monitors.get(i)).onCallState(current_state);
		}
	}
	@Override
	public final void onServiceStateChanged(ServiceState paramServiceState) {
		super.onServiceStateChanged(paramServiceState);
		 
		int size = PhoneMonitor.monitors.size();
		for(int i=0; i< size; i++) {
			((PhoneMonitor) PhoneMonitor.monitors.get(i)).onServiceState(paramServiceState);
		}
	}

}
