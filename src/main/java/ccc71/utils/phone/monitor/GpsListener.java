/*
 * Receives GPS status events from the LocationManager and writes a state into the shared
 * GpsMonitor.instance. Stopped gives 0. Started, or no satellite used in a fix, gives 1. A first
 * fix, or any satellite used in a fix, gives 2.
 */
package ccc71.utils.phone.monitor;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.Log;

import java.util.Iterator;

final class GpsListener implements GpsStatus.Listener {
	@Override
	public final void onGpsStatusChanged(int event) {
		Log.v("process_monitor_widget", "Received new GPS Status:"+event);
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			GpsMonitor.instance.setState(0x01);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			GpsMonitor.instance.setState(0);
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			GpsStatus status = GpsMonitor.lm.getGpsStatus(null);
			Iterable<GpsSatellite> satl = status.getSatellites();
			// Starts at 1 and becomes 2 once any satellite reports usedInFix; i only counts
			// satellites for the log line.
			int sat_count = 1;
			
			if (satl != null) {
				int i=0;
				Iterator<GpsSatellite> test = satl.iterator();
				while (test.hasNext()) {
					if (test.next().usedInFix()) {
						sat_count = 2;
					}
					i++;
				}
				Log.w("process_monitor_widget", "Found " + i + " satellites");
			}
			GpsMonitor.instance.setState(sat_count);
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			GpsMonitor.instance.setState(0x02);
			break;
		}
		
	}

}
