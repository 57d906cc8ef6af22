/*
 * Relays screen on and off broadcasts into the static ScreenMonitor. One receiver instance is
 * registered for both actions under lock, and onReceive sets 1 for screen on and 0 for screen off.
 * isScreenOn returns the same 1 or 0 encoding for seeding the state before any broadcast.
 */
package ccc71.utils.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import ccc71.utils.android.PlatformCompat;
import ccc71.utils.phone.monitor.ScreenMonitor;

public class ccc71_screen_receiver extends BroadcastReceiver {

    /**
     * Set and cleared by ScreenMonitor; while it is null, broadcasts are ignored.
     */
    public static ScreenMonitor monitor = null;
    
    private static Object lock = new Object();
    private static ccc71_screen_receiver receiver = null;
	public static int isScreenOn (Context context) {
		return PlatformCompat.getInstance().isScreenOn(context) ? 1 : 0;
	}
    
	public static void register(Context context) {

		synchronized(lock) {
			if (receiver == null) {

				IntentFilter ft1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
				IntentFilter ft2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
				
				receiver = new ccc71_screen_receiver();
				
				// Registering one receiver object for both filters lets a single
				// unregisterReceiver call remove both.
				context.registerReceiver(receiver, ft1);
				context.registerReceiver(receiver, ft2);
				Log.i("process_monitor_widget", "Registered ccc71_screen_receiver");
			}
			else {
				Log.i("process_monitor_widget", "ccc71_screen_receiver already registered, not registering again");	
			}
		}
	}
	
	public static void unregister(Context context) {
		synchronized(lock) {
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
					Log.i("process_monitor_widget", "UNregistered ccc71_screen_receiver");
				} catch (Throwable th) {
					Log.e("process_monitor_widget", "Could not unregister ccc71_screen_receiver " + th.getMessage());
				}
				// Reset even when unregistering throws, so a later register starts over with a new
				// receiver.
				receiver = null;
			}
		}

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (monitor != null)
				monitor.setState(0x00);
		}
		else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (monitor != null)
				monitor.setState(0x01);

		}
	}

}
