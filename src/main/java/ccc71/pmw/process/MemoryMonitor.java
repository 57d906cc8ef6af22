/*
 * Reports free memory as a share of total, both in kilobytes. The total is read once from the
 * first line of /proc/meminfo, and the free amount comes from ActivityManager on each refresh.
 */
package ccc71.pmw.process;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public final class MemoryMonitor 
{
	public int totalMemory;
	public int availableMemory;
	
	ActivityManager activityManager;
	ActivityManager.MemoryInfo memoryInfo;
	
	public MemoryMonitor(Context context) 
	{
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo = new ActivityManager.MemoryInfo();
		
		refresh();
		
		try {
			BufferedReader memInfo = new BufferedReader(new FileReader("/proc/meminfo"),100);
			String value = memInfo.readLine();
			// A line such as "MemTotal:   2048 kB" splits on runs of spaces into MemTotal:, 2048
			// and kB, so index 1 is the number.
			value = value.split(" +")[1];
    		totalMemory = Integer.parseInt(value);
    		memInfo.close();
	    }
	    catch (Exception e) {
	    	Log.e("process_monitor_widget","Failed to get memory information:"+e.getMessage());
	    	// A total of 1 with 0 available makes getAvailablePercent report 0 instead of dividing
	    	// by zero.
	    	totalMemory = 1;
	    	availableMemory = 0;
	    	
	    }
	    catch (Error e) {
	    	Log.e("process_monitor_widget","Error getting memory information:"+e.getMessage());
	    	totalMemory = 1;
	    	availableMemory = 0;
	    }
		
	}
	
	public final int getAvailablePercent()
	{
		// Integer percent: 512000 free of 2048000 gives 25.
		return totalMemory==0?0:(100*availableMemory)/totalMemory;
	}
	
	public final void refresh()
	{
		//just get available memory
		activityManager.getMemoryInfo(memoryInfo);
	    // availMem is in bytes, and dividing by 1024 gives the kilobytes used by /proc/meminfo.
	    availableMemory = (int)(memoryInfo.availMem/1024);
	}
}
