/*
 * Converts Bluetooth adapter and connection broadcasts into a 0..2 state (off, on or turning on,
 * connected) and writes it into the static monitor field. One receiver instance is created and
 * registered for both actions under lock. unregister removes it and nulls it, so a later register
 * makes a new one. The adapter is looked up lazily and cached, and currentState reads it directly
 * to seed a monitor before any broadcast.
 */
package ccc71.utils.phone.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import ccc71.utils.phone.monitor.BluetoothMonitor;

public class ccc71_bt_receiver extends BroadcastReceiver {
    private static Object lock = new Object();
    private static ccc71_bt_receiver receiver = null;
    /**
     * Target of updates. BluetoothMonitor sets it after registering and clears it on unregister,
     * and onReceive does nothing while it is null.
     */
    public static BluetoothMonitor monitor;
    private static BluetoothAdapter adapter = null;
	public static int currentState() {
		if (adapter == null)
			adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return 0; // off: BluetoothMonitor colours only states 0..5
		// Connection state 0 matches no connection case and falls to the default branch, so an
		// adapter that is on reads as 1 here, never 2.
		return mapState(adapter.getState(), 0);
		
	}
	public static void register(Context context) {
		synchronized(lock) {
			if (receiver == null) {
				IntentFilter ft1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				IntentFilter ft2 = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
				receiver = new ccc71_bt_receiver();
				// The same receiver object is registered for both filters, so one
				// unregisterReceiver call removes both.
				context.registerReceiver(receiver, ft1);
				context.registerReceiver(receiver, ft2);
				Log.i("process_monitor_widget", "Registered ccc71_bt_receiver " + receiver);
			}
			else {
				Log.i("process_monitor_widget", "ccc71_bt_receiver already registered, not registering again");	
			}
		}
	}
	public static void unregister(Context context) {
		synchronized(lock) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
					Log.i("process_monitor_widget", "UNregistered ccc71_bt_receiver " + receiver);
				} catch (Throwable th) {
					Log.e("process_monitor_widget", "Could not unregister ccc71_bt_receiver " + receiver + ": " + th.getMessage());
				}
				// Cleared even if unregistering threw, so the next register always creates and
				// registers a fresh receiver.
				receiver = null;
			}
		}
	}
	/**
	 * Result is always 0..2. For example, STATE_ON with STATE_CONNECTED gives 2, which
	 * BluetoothMonitor shows as 5 right after a change. Unrecognised adapter states give 0.
	 */
	private static int mapState(int adapterState, int connState) {
		int res = 0; // off
		switch (adapterState) {
		case BluetoothAdapter.STATE_OFF:
		case BluetoothAdapter.STATE_TURNING_OFF:
			Log.w("process_monitor_widget", "BT (turning) off");
			res = 0;
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			Log.w("process_monitor_widget", "BT (turning) on");
			res = 1;
			break;
		case BluetoothAdapter.STATE_ON:
			switch (connState) {
			case BluetoothAdapter.STATE_CONNECTED:
				Log.w("process_monitor_widget", "BT connected");
				res = 2;
				break;
			case BluetoothAdapter.STATE_CONNECTING:
			case BluetoothAdapter.STATE_DISCONNECTING:
				Log.w("process_monitor_widget", "BT (dis)connecting");
				res = 1;
				break;
			default:
				Log.w("process_monitor_widget", "BT (turning) on");
				res = 1;
				break;
			}
			break;
		default:
			Log.w("process_monitor_widget", "BT unknown state");
			res = 0;
			break;
		}
		return res;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (monitor == null) // No point trying calc an updated state if we don't have a monitor
			return;
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (adapter == null) // no point trying to calc state
			return;
		// Only the two registered actions arrive, so anything other than an adapter state change
		// is handled as a connection change.
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			//read adapter state
			int adapter_state = adapter.getState();
			monitor.setState(mapState(adapter_state, 0)); // assume no connection
			return;
		}
		
		//BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
		Bundle info = intent.getExtras();
		// Bundle.getInt returns 0 when the extra is absent, which maps the same as no connection.
		int conn_state = info.getInt(BluetoothAdapter.EXTRA_CONNECTION_STATE);
		monitor.setState(mapState(adapter.getState(), conn_state));
	}
}
