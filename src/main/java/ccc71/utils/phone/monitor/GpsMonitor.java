/*
 * Shows GPS activity. register and unregister add or remove one shared GpsListener on the
 * LocationManager, and that listener updates the monitor through the static instance field. Only
 * the most recently constructed GpsMonitor receives updates, since each constructor overwrites
 * instance.
 */
package ccc71.utils.phone.monitor;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.util.Log;

public final class GpsMonitor extends Monitor {
    private static int[] colors = {0,
	0xFF00AA00,
	0xFF88BB88,
	0xFF008800,
	0xFF005500,
	0xFF44BB44,};
    
    private static GpsStatus.Listener listener = new GpsListener();
    static GpsMonitor instance;
    static LocationManager lm;
    
    
    public static int getColor(int state) {
		return colors[state];
	}

    
    public GpsMonitor(Context ctx, String name) {
		super(ctx, -133, name);
		instance = this;
	}

	@Override
	public final void register(Context context) {
		// The LocationManager is fetched lazily and cached in lm. GpsListener also reads lm, and
		// it is set before the listener is attached, so it is ready when events arrive.
		if (lm==null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		
		lm.addGpsStatusListener(listener);
		Log.i("process_monitor_widget", "Registered GPS listener");
	}

	@Override
	public final void unregister(Context context) {
		if (lm==null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		lm.removeGpsStatusListener(listener);
		Log.i("process_monitor_widget", "Unregistered GPS listener");
	}

	@Override
	public final int mapValue(int value) {
		// States 0..2 read as 3..5 right after a change, so colors has six entries to cover both.
		return value+3;
	}

}
