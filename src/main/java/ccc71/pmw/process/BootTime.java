/*
 * Captures boot timing once, at construction: time spent asleep as the gap between the realtime
 * and uptime clocks, Android boot time as now minus the realtime clock, and kernel boot time as
 * now minus the first field of /proc/uptime. The uptime getters subtract those fixed timestamps
 * from the current wall clock, so a later change to the system clock shifts their results.
 */
package ccc71.pmw.process;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class BootTime {
	public static int historyLength = 10;
	private long     sleepOffset;
	private long     kernelBootTime;
	private long     androidBootTime;
	private static BootTime   instance = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

	// The time spent asleep is the offset between the realtime clock
	// (SystemClock.elapsedRealtime(), sleep included) and the uptime clock
	// (SystemClock.uptimeMillis(), sleep not included).
	// The Android boot time is derived from the realtime clock, the kernel
	// boot time from /proc/uptime.
	
	public final long getUptimeMs()       { return new Date().getTime() - androidBootTime;  }
	public final long getKernelUptimeMs() { return new Date().getTime() - kernelBootTime;  }
	public final long getAndroidBootTime() { return androidBootTime; }
	public final long getKernelBootTime() { return kernelBootTime; }
	public final CharSequence getBootTimeString() { return dateFormat.format(new Date(androidBootTime)); }
	public final long getSleepOffset()    { return sleepOffset; }
	
	
	public BootTime() {
		long realtimeUptimeMillis = SystemClock.elapsedRealtime();
		long systemUptimeMillis   = SystemClock.uptimeMillis();
		sleepOffset = realtimeUptimeMillis - systemUptimeMillis;
		
		Calendar c1 = Calendar.getInstance();
		// Only whole seconds are subtracted: 90,500 ms elapsed moves the calendar back 90 s,
		// dropping the 500 ms remainder.
		c1.add(Calendar.SECOND, (int) -(realtimeUptimeMillis/1000));
		androidBootTime = c1.getTimeInMillis();
		
		try {
			BufferedReader uptime = new BufferedReader(new FileReader("/proc/uptime"), 100);
			String line = uptime.readLine();
			uptime.close();
			
			String[] uptimeparts = line.split(" +");
			// The line is expected to hold two space-separated numbers, uptime and idle seconds;
			// any other shape falls through to the fallback below.
			if (uptimeparts.length == 2) {
				long kernel_uptime = (long) Float.parseFloat(uptimeparts[0]);
				Calendar c2 = Calendar.getInstance();
				c2.add(Calendar.SECOND, (int) -kernel_uptime);
				kernelBootTime = c2.getTimeInMillis();
				return;
			}
		}
		catch (Exception ex) {
			Log.e("process_monitor_widget", "Failed reading uptime: ",ex);
		}
		Log.e("process_monitor_widget","Failed to get kernel uptime, using Android uptime");
		// Reached after a read or parse exception, or when the line has an unexpected shape.
		kernelBootTime = androidBootTime;
	}
}
