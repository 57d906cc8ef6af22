/*
 * Shows a live breakdown of memory use as a pie chart with four value cells, rebuilding everything
 * on resume and on configuration change. It does this by calling stopMonitor, applyLayout and
 * startMonitor in that order. applyLayout inflates the layout, creates the five TimedCount series
 * with colours from settings, and sizes and tints the text views. startMonitor then binds the
 * views, refills memoryItems from those series, launches a du scan whose output goes to
 * scanHandler, and starts MemoryRefreshThread. updateMemoryUsage sorts each process's memory into
 * the five series, scales them to the memory in use and posts the view update through uiHandler.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import ccc71.pmw.process.MemoryMonitor;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.Formatter;
import ccc71.utils.TimedCount;
import ccc71.utils.ccc71_piechartview;

import java.util.ArrayList;
import java.util.List;

public class pmw_memory extends pmw_activity {

	/**
	 * Created on the thread that constructs the activity, so tasks that updateMemoryUsage posts to
	 * it run on the UI thread.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * stopMonitor only clears this reference, and startMonitor replaces it with a new
	 * MemoryRefreshThread.
	 */
	Thread monitorThread = null;
	ProcessMonitor memoryMonitor = null;
	
	TextView cachedText = null;
	TextView buffersText = null;
	TextView freeText = null;
	TextView usedText = null;
	ccc71_piechartview pieChart = null;
	
	StorageAnalyzer storageStats = null;
	
	/**
	 * updateMemoryUsage uses the time field of each series as an accumulated memory total, not as
	 * a time.
	 */
	TimedCount cachedMemory;
	TimedCount freeMemory;
	TimedCount buffersMemory;
	TimedCount usedMemory;
	
	/**
	 * Holds the five series in the order free, buffers, cached, used, other; startMonitor clears
	 * and refills it on each start, so it refers to the series from the latest applyLayout.
	 */
	List memoryItems = new ArrayList(0);
	/**
	 * Replaced in applyLayout with a series coloured from settings before startMonitor puts it
	 * into memoryItems.
	 */
	TimedCount otherMemory = new TimedCount(-251670320);

	private int usedColor;
	private int freeColor;
	private int otherColor;
	
	@Override
	protected final int getNameResource() {
		return StringIds.s;
	}
	
	@Override
	protected final int getIconResource() {
		return StyleIds.ad;
	}
	
	@Override
    protected final Intent createLaunchIntent() {
		Intent intent = new Intent();
    	intent.setClassName(this.getPackageName(), this.getPackageName()+".pmw_tweaks");
    	
    	// Opens the pmw_tweaks activity of this package, with 7 passed in the ccc71.pmw.tweak_id
    	// extra.
    	intent.putExtra("ccc71.pmw.tweak_id", 7);
    	return intent;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);
    	// Nothing else is built here: the layout and the monitor are created in onResume, which
    	// follows onCreate.
    	if (isFinishing()) return;
    }
	
	/**
	 * The order stop, layout, start matters: startMonitor looks up views and series that
	 * applyLayout has just created, so running it first would bind the previous layout's objects.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        stopMonitor();
        
        applyLayout();
		
		startMonitor();
    }
    

    @Override
    protected void onPause() {
    	super.onPause();        
        // onPause and onStop both call stopMonitor; a second call changes nothing, because it only
        // clears a reference.
        stopMonitor();
    }
    
    @Override 
    protected void onStop() {
    	super.onStop();
    	stopMonitor();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	//factor the current configuration into our view
    	stopMonitor();
    	
    	applyLayout();
		
		startMonitor();
    	
    }

	private void applyLayout() {
		// Fetches the process list that updateMemoryUsage iterates, then inflates the layout;
		// every view looked up below belongs to this fresh layout.
		memoryMonitor = pmw_monitor.getProcessList(this);
		
		setContentView(LayoutIds.bD);
        
        usedColor = pmw_settings.getUsedColor(this);
        freeColor = pmw_settings.getFreeColor(this);
        otherColor = pmw_settings.getOtherColor(this);
        
        // Subtracting 0x40000000 lowers the alpha byte of an ARGB colour by 0x40, e.g. 0xFFFF0000
        // becomes 0xBFFF0000, a more transparent shade of the same colour; an alpha below 0x40
        // borrows and wraps to a high alpha.
        cachedMemory = new TimedCount(usedColor-0x40000000);
    	freeMemory = new TimedCount(usedColor);
    	buffersMemory = new TimedCount(freeColor);
    	usedMemory = new TimedCount(freeColor-0x40000000);
    	
    	otherMemory = new TimedCount(otherColor);
    	
		
		float fontSize = pmw_settings.getFontSize(this);
		float capped = pmw_settings.getCappedFontSize(this);
		
		((TextView)findViewById(ViewIds.aT)).setTextSize(fontSize);
		((TextView)findViewById(ViewIds.jL)).setTextSize(fontSize);
		
        int gradientBase = pmw_settings.getBackgroundColor(this);
        
		TextView textFreeCached= (TextView) findViewById(ViewIds.bN);
		// The four value cells use the capped size minus 4 and alternate opaque and translucent
		// gradients of the background colour, while the labels below use the normal size minus 2.
		textFreeCached.setTextSize(capped-4);
		textFreeCached.setBackgroundDrawable(Formatter.createGradient(gradientBase));
		
		
		TextView textMemBuffers = (TextView) findViewById(ViewIds.jt);
		textMemBuffers.setTextSize(capped-4);
		textMemBuffers.setBackgroundDrawable(Formatter.createTranslucentGradient(gradientBase));
        
		
		TextView textMemFree = (TextView) findViewById(ViewIds.r);
		textMemFree.setTextSize(capped-4);
		textMemFree.setBackgroundDrawable(Formatter.createGradient(gradientBase));
		
		TextView textMemUsed = (TextView) findViewById(ViewIds.ao);
		textMemUsed.setTextSize(capped-4);
		textMemUsed.setBackgroundDrawable(Formatter.createTranslucentGradient(gradientBase));
		
		TextView textMemCachedLabel = (TextView) findViewById(ViewIds.fp);
		textMemCachedLabel.setTextSize(fontSize-2);
		textMemCachedLabel.setTextColor(usedColor);
		
		TextView textMemBuffersLabel = (TextView) findViewById(ViewIds.cd);
		// Subtracting 0x80000000 flips the top bit of the alpha byte, so alpha 0xFF becomes 0x7F,
		// roughly half opacity.
		textMemBuffersLabel.setTextColor(usedColor-0x80000000);
		textMemBuffersLabel.setTextSize(fontSize-2);
		
		TextView textMemFreeLabel = (TextView) findViewById(ViewIds.an);
		textMemFreeLabel.setTextColor(usedColor);
		textMemFreeLabel.setTextSize(fontSize-2);
		
		TextView textMemUsedLabel = (TextView) findViewById(ViewIds.hg);
		textMemUsedLabel.setTextColor(freeColor);
		textMemUsedLabel.setTextSize(fontSize-2);
		
		TextView textMemCached = (TextView) findViewById(ViewIds.aj);
		textMemCached.setTextColor(usedColor-0x40000000);
		textMemCached.setTextSize(fontSize-2);
		
		TextView textMemBuffers2 = (TextView) findViewById(ViewIds.gZ);
		textMemBuffers2.setTextColor(freeColor-0x40000000);
		textMemBuffers2.setTextSize(fontSize-2);
		
		TextView textMemFree2 = (TextView) findViewById(ViewIds.al);
		textMemFree2.setTextColor(otherColor);
		textMemFree2.setTextSize(fontSize-2);
		
		TextView textMemUsed2 = (TextView) findViewById(ViewIds.ih);
		textMemUsed2.setTextColor(usedColor);
		textMemUsed2.setTextSize(fontSize-2);
		
		TextView textMemCachedLabel2 = (TextView) findViewById(ViewIds.aV);
		textMemCachedLabel2.setTextColor(freeColor);
		textMemCachedLabel2.setTextSize(fontSize-2);
		
		TextView textMemBuffersLabel2 = (TextView) findViewById(ViewIds.il);
		textMemBuffersLabel2.setTextColor(usedColor-0x40000000);
		textMemBuffersLabel2.setTextSize(fontSize-2);
		
		TextView textMemFreeLabel2 = (TextView) findViewById(ViewIds.aS);
		textMemFreeLabel2.setTextColor(freeColor-0x40000000);
		textMemFreeLabel2.setTextSize(fontSize-2);
		
		TextView textMemUsedLabel2 = (TextView) findViewById(ViewIds.ie);
		textMemUsedLabel2.setTextColor(otherColor);
		textMemUsedLabel2.setTextSize(fontSize-2);
		
		
		
		
		((TextView) findViewById(ViewIds.v)).setTextSize(fontSize-2);
		
		((TextView) findViewById(ViewIds.aO)).setTextSize(fontSize-2);
		
		((TextView) findViewById(ViewIds.ju)).setTextSize(fontSize-2);
		((TextView) findViewById(ViewIds.cc)).setTextSize(fontSize-2);
		((TextView) findViewById(ViewIds.eJ)).setTextSize(fontSize-2);
		((TextView) findViewById(ViewIds.hj)).setTextSize(fontSize-2);
		((TextView) findViewById(ViewIds.iz)).setTextSize(fontSize-2);
        
        ((TextView) findViewById(ViewIds.hq)).setTextSize(fontSize-2);
        ((TextView) findViewById(ViewIds.eR)).setTextSize(fontSize-2);
        ((TextView) findViewById(ViewIds.gn)).setTextSize(fontSize-2);
        ((TextView) findViewById(ViewIds.ah)).setTextSize(fontSize-2);
        ((TextView) findViewById(ViewIds.P)).setTextSize(fontSize-2);
	}
	
	private void stopMonitor() {
		Log.w("process_monitor_widget", "Stopping auto_refresh memory monitor");
		monitorThread = null;
	}
	
	private void startMonitor() {
    	
		
		// Data storage figures are refreshed once per start, not on every refresh of the chart.
		storageStats = new StorageAnalyzer();
		storageStats.refreshDataStats();
    	        
		cachedText = (TextView) findViewById(ViewIds.bN);
		buffersText = (TextView) findViewById(ViewIds.jt);
		freeText = (TextView) findViewById(ViewIds.r);
		usedText = (TextView) findViewById(ViewIds.ao);
		
		pieChart = (ccc71_piechartview) findViewById(ViewIds.aw);

		// Clearing first keeps the list at exactly five entries across repeated resumes and
		// configuration changes.
		memoryItems.clear();
		
		memoryItems.add(freeMemory);
		memoryItems.add(buffersMemory);
		memoryItems.add(cachedMemory);
		
		memoryItems.add(usedMemory);
		memoryItems.add(otherMemory);
	
    	// The command line is the prepared du path followed by -s over six /data directories, so
    	// du prints one summary per directory; its output is delivered to scanHandler.
    	String realPath = ShellCommand.prepareFile(this, "du");
    	
    	final String DU_CMD = " -s /data/app /data/app-private /data/data /data/system /data/dalvik-cache /data/cachemnt";
		String cmdLine = realPath + DU_CMD;
		new ShellCommand(cmdLine, scanHandler, true,
				null, true, true);
    	
	    monitorThread = new MemoryRefreshThread(this);
	    monitorThread.start();
	}
	
	/**
	 * Field initializers run when the activity is constructed, so this handler exists before
	 * onResume reaches startMonitor, even though it is declared below it.
	 */
	private Handler scanHandler = new MemoryChartHandler(this);

	/**
	 * Static and given the activity explicitly; it reads memoryMonitor and the series fields, and
	 * views are touched only by the task it posts to uiHandler.
	 */
	static void updateMemoryUsage(pmw_memory activity) {
		MemoryMonitor memInfo = new MemoryMonitor(activity);
		int size = activity.memoryItems.size();
		// Every series is zeroed first, so each call rebuilds the totals from scratch instead of
		// adding to the previous run.
		for (int i = 0; i < size; i++) {
			((TimedCount) activity.memoryItems.get(i)).time = 0L;
		}
		// Each process lands in exactly one series: kernel processes in other; system processes in
		// used when in background state and in buffers otherwise; other background processes in
		// cached; everything else in free.
		for (ProcessInfo process : (Iterable<ProcessInfo>) activity.memoryMonitor) {
			int memory = process.memory;
			if (ProcessMonitor.isKernelProcess(process)) {
				activity.otherMemory.time += memory;
				continue;
			}
			if (ProcessMonitor.isSystemProcess(process)) {
				if (ProcessMonitor.isBackgroundState(process.importance)) {
					activity.usedMemory.time += memory;
					continue;
				}
				activity.buffersMemory.time += memory;
				continue;
			}
			if (ProcessMonitor.isBackgroundState(process.importance)) {
				activity.cachedMemory.time += memory;
				continue;
			}
			activity.freeMemory.time += memory;
		}
		// scale the per-process totals to the memory actually in use
		long used = memInfo.totalMemory - memInfo.availableMemory;
		long total = activity.usedMemory.time + activity.cachedMemory.time + activity.buffersMemory.time
				+ activity.freeMemory.time + activity.otherMemory.time;
		// A zero total, e.g. from an empty process list, skips scaling and leaves every series at
		// zero instead of dividing by zero.
		if (total != 0L) {
			// Each series becomes its share of used memory: with used 800, other 300 and free 100
			// (total 400), they become 600 and 200. Multiplying before dividing keeps the
			// fractions, and truncation can leave the sum slightly under used.
			activity.usedMemory.time = activity.usedMemory.time * used / total;
			activity.cachedMemory.time = activity.cachedMemory.time * used / total;
			activity.buffersMemory.time = activity.buffersMemory.time * used / total;
			activity.freeMemory.time = activity.freeMemory.time * used / total;
			activity.otherMemory.time = used * activity.otherMemory.time / total;
		}
		// The MemoryMonitor reading is passed along, so the posted task sees the same snapshot
		// that the scaling used.
		activity.uiHandler.post(new UpdateViewsTask(activity, memInfo));
	}
}
