package ccc71.pmw.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.graphics.drawable.Drawable;

/**
 * One process entry of ProcessMonitor. Times are in ms (clock ticks times BootTime.historyLength),
 * memory sizes in KB.
 */
public final class ProcessInfo
{
	public int pid;
	public String pidString;
	public String processName;
	public String packageName;
	public String label;
	public String sourceDir;
	public Drawable icon;
	public RunningAppProcessInfo appProcessInfo;
	public RunningServiceInfo serviceInfo;
	public int importance;
	public boolean isService;
	public boolean isKernel;
	public boolean isSystem;
	public boolean known;
	public int nice;
	public int threadCount;
	public int oomAdj;
	public long startTime;
	public long cpuTime;
	public long cpuTimeDelta;
	public int memory;
	public int virtualMemory;
	public int sharedMemory;
	public int textMemory;
	public int dataMemory;
	public int residentMemory;

	/** The same process: each listing builds its entries anew, keyed by pid. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ProcessInfo && ((ProcessInfo) o).pid == pid;
	}

	@Override
	public int hashCode() {
		return pid;
	}
}
