/*
 * Turns Wi-Fi broadcasts into a state of 0 (off), 1 (on, not connected) or 2 (connected) and
 * writes it to the static WifiMonitor. One receiver instance serves both the Wi-Fi state and
 * network state actions, and it is registered and unregistered under lock. The WifiManager is
 * looked up lazily in readState or onReceive and cached in wifimgr, which mapState needs to be
 * set.
 */
package ccc71.utils.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import ccc71.utils.phone.monitor.WifiMonitor;

public class ccc71_wifi_receiver extends BroadcastReceiver {

    private static Object lock = new Object();
    private static ccc71_wifi_receiver receiver = null;
    public static WifiMonitor monitor;
    private static WifiManager wifimgr = null;
	public static int readState(Context context) {
		if (wifimgr == null) {
			wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		return mapState(wifimgr.getWifiState());
	}
	public static void register(Context context) {
		synchronized(lock) {
			if (receiver == null) {
				IntentFilter ft1 = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
				IntentFilter ft2 = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				receiver = new ccc71_wifi_receiver();
				context.registerReceiver(receiver, ft1);
				context.registerReceiver(receiver, ft2);
				Log.i("process_monitor_widget", "Registered ccc71_wifi_receiver");
			}
			else {
				Log.i("process_monitor_widget", "ccc71_wifi_receiver already registered, not registering again");	
			}
		}
	}
	public static void unregister(Context context) {
		synchronized(lock) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
					Log.i("process_monitor_widget", "UNregistered ccc71_wifi_receiver");
				} catch (Throwable th) {
					Log.e("process_monitor_widget", "Could not unregister ccc71_wifi_receiver " + th.getMessage());
				}
				receiver = null;
			}
			else {
				// Unlike register, a call with nothing registered is logged as an error.
				Log.e("process_monitor_widget", "Could not unregister WIFI state receiver");
			}
		}
	}
	/**
	 * Enabled or enabling gives 1, raised to 2 when the connection info holds a network id other
	 * than -1. Every other Wi-Fi state gives 0.
	 */
	private static int mapState(int wifiState) {
		int monitorState = 0;
		switch (wifiState) {
		case WifiManager.WIFI_STATE_ENABLED:
		case WifiManager.WIFI_STATE_ENABLING:
			int networkId = wifimgr.getConnectionInfo().getNetworkId();
			monitorState = 1;
			if (networkId != -1) {
				monitorState = 2;// there is a WIFI connection.
			}
			break;
		case WifiManager.WIFI_STATE_DISABLED:
		case WifiManager.WIFI_STATE_DISABLING:
		case WifiManager.WIFI_STATE_UNKNOWN:
		default:
			monitorState = 0;
		}
		return monitorState;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (monitor == null)
			return;
		// Fetched here as well because mapState below reads wifimgr.
		if (wifimgr == null) {
			wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			if (wifimgr != null)
				monitor.setState(mapState(wifimgr.getWifiState()));
		}
		else {
			// A network state change never reports 0: connected gives 2, and anything else,
			// including a missing NetworkInfo, gives 1.
			NetworkInfo info =  intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				if (info.isConnected()) {
					monitor.setState(2);
				}
				else {
					monitor.setState(1);
				}
			}
			else {
				monitor.setState(1);
			}
		}
	}

}
