/*
 * Reports storage use: StatFs totals for the data partition, the primary external storage and a
 * secondary SD card found among known mount points, plus per-directory sizes for browsing. analyze
 * runs on its caller's thread: analyzeDirectory posts a progress dialog to the handler, waits for
 * it to show, walks the tree with measureTree into the static sizeCache, then lists the current
 * directory's children sorted by size. The dialog, cancel and analyzing flags, cache and SD fields
 * are static and shared by every instance, and the scan and dialog tasks coordinate through lock;
 * because the caller waits for a handler-posted task, it must not run on the handler's thread.
 */
package ccc71.pmw.process;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class StorageAnalyzer {
    /**
     * Set by findExtSd, by analyzeDirectory when started at the root, or by measureTree when a
     * mounted directory turns up directly under the scanned root.
     */
    private static boolean extSdFound = false;
    private static String extSdPath = null;
    public static long sdTotalKb = 0;
    public static long sdFreeKb = 0;
    public long dataTotalKb = 0;
    public long dataFreeKb = 0;
    public static long extSdTotalKb = 0;
    public static long extSdFreeKb = 0;
    /**
     * Checked in order; the first one MountList reports as mounted becomes extSdPath.
     */
    public static String extSdCandidates[] = new String[]
	{ 
		"/mnt/sdcard-ext", "/mnt/sd-card-ext",
		"/mnt/sd-ext", "/sd-ext",
		"/mnt/external_sd",
		"/Removable/MicroSD",
		"/Removable/SD",
		"/mnt/sdcard/external_sd",
		"/mnt/sdcard/ext_sd",
		"/mnt/sdcard2",
		"/mnt/extSdCard",
		"/mnt/emmc",
		"/sdcard/external_sd",
		"/mnt/sdcard/_ExternalSD",
		"/sdcard/_ExternalSD",
		"/mnt/sdcard/usbStorage",
		"/mnt/emmc",
		"/mnt/external1",
		"/storage/sdcard1",
		"/storage/extSdCard",
		"/data/sdext2"
	};
    
    private MountList pathChecker = null;
    
    public String currentPath = null;
    /**
     * Parallel arrays indexed alike, rebuilt at the end of each completed analysis with the
     * largest child first.
     */
    public String childNames[];
    public Long childSizes[];  //in bytes
    public String childPaths[];
    
    /**
     * totalKb is the used space of the volume being scanned and scannedKb the amount measured so
     * far; their ratio drives the progress percentage.
     */
    private long totalKb, scannedKb;
    static Object lock = new Object();
    /**
     * Reset by every constructor, so building a new analyzer clears a pending cancel.
     */
    public static boolean cancelled = false;
    public static boolean analyzing = false;
    
    private Process duProcess;
    
    /**
     * Replaces the shared static cache with an empty map, so every previously measured size is
     * discarded.
     */
    public StorageAnalyzer() {
    	cancelled = false;
    	sizeCache = new HashMap<String, Long>();
    }
    
    /**
     * With a parent, the static cache is kept and the mount checker shared; a null parent starts
     * from an empty cache as the no-argument form does.
     */
    public StorageAnalyzer(StorageAnalyzer parent) {
    	cancelled = false;
    	if (parent != null){
        	pathChecker = parent.pathChecker;
    	}
    	else
    		sizeCache = new HashMap<String, Long>();
    }
    
    /**
     * Sizes are block size times block count, divided down to kilobytes: 4096-byte blocks times
     * 1,000,000 blocks gives 4,000,000 KB. An IllegalArgumentException keeps the earlier values.
     */
    public static void refreshSdStats() {
    	try {
    		StatFs sfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    		long sdcardBlockSize = sfs.getBlockSize();
    		long sdcardBlockCount = sfs.getBlockCount();
    		long sdcardAvailableBlocks = sfs.getAvailableBlocks();
    		sdTotalKb = (sdcardBlockSize * sdcardBlockCount) / 1024;
    		sdFreeKb = (sdcardAvailableBlocks * sdcardBlockSize) / 1024;
    	}
    	catch (IllegalArgumentException e) {
    		Log.e("process_monitor_widget","Failed to get SD free space");
    	}
    }
    
    private static void refreshExtSdStats() {
    	try {
    		StatFs sfs = new StatFs(extSdPath);
    		long sdcardBlockSize = sfs.getBlockSize();
    		long sdcardBlockCount = sfs.getBlockCount();
    		long sdcardAvailableBlocks = sfs.getAvailableBlocks();
    		extSdTotalKb = (sdcardBlockSize * sdcardBlockCount) / 1024;
    		extSdFreeKb = (sdcardAvailableBlocks * sdcardBlockSize) / 1024;
    	}
    	catch (IllegalArgumentException e) {
    		Log.e("process_monitor_widget","Failed to get external SD free space");
    	}
    }
    
    /**
     * The candidate search runs only while no path is known; once one is found, later calls only
     * refresh its sizes.
     */
    public final void findExtSd() {
    	if (extSdPath == null) {
			if (pathChecker == null)
				pathChecker = new MountList();
    		for (int i=0; i < extSdCandidates.length;i++) {
    			if (pathChecker.isMounted(extSdCandidates[i])) {
    				extSdFound = true;
    				extSdPath = extSdCandidates[i];
    				break;
    			}
    		}
    	}
    	if (extSdPath != null)
    		refreshExtSdStats();
    }
    
    public final void refreshDataStats() {
    	try {
    		StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
    		long datdirBlockSize = sfs.getBlockSize();
    		long datdirBlockCount = sfs.getBlockCount();
    		long datdirAvailableBlocks = sfs.getAvailableBlocks();
    		dataTotalKb= (datdirBlockSize * datdirBlockCount) / 1024;
    		dataFreeKb = (datdirAvailableBlocks * datdirBlockSize) / 1024;
    	}
    	catch (IllegalArgumentException e) {
    		
    	}
    }
    
    /**
     * Integer percentage rounded down, e.g. 250,000 free of 1,000,000 KB gives 25; a zero total
     * yields 0 rather than dividing by zero.
     */
    public final int getDataFreePercent() {
    	if (dataTotalKb != 0)
    		return (int) ((dataFreeKb*100) / dataTotalKb);
    	return 0; 
    }
    
    public static int getSdFreePercent() {
    	if (sdTotalKb != 0)
    		return (int) ((sdFreeKb*100) / sdTotalKb);
    	return 0; 
    }
    
    public static int getExtSdFreePercent() {
    	if (extSdTotalKb != 0)
    		return (int) ((extSdFreeKb*100) / extSdTotalKb);
    	return 0; 
    }
    
    public static boolean isExtSdFound() {
    	return extSdFound;
    }
    
    public static String getExtSdPath() {
    	return extSdPath;
    }
    
    public final boolean isCurrentOnExtSd() {
    	if (currentPath == null || extSdPath == null)
    		return false;
    	return currentPath.contains(extSdPath);
    }
    
    public final boolean isAtRoot() {
    	if ((currentPath == null) ||
    		(currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) ||
    		(isCurrentOnExtSd() && currentPath.equals(extSdPath)))
    		return true;
    	return false;
    }
    
    /**
     * The flag is set before taking the lock so measureTree, which reads it unlocked, stops at its
     * next directory; clearing the cache drops partial results.
     */
    public final void cancel() {
    	cancelled = true;
    	synchronized (lock) {
    		//reset caching
    		sizeCache.clear();
        	if (progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
    	}
    }
    
    /**
     * Created on the handler's thread by ShowProgressTask and read by the other tasks under lock.
     */
    static ProgressDialog progressDialog = null;
    /**
     * Maps a directory's absolute path to the total bytes below it, including 4096 per
     * subdirectory.
     */
    private static HashMap<String,Long> sizeCache = new HashMap<String,Long>();
    public final void analyze(Context ctx,String startDir, Handler mHandler) {
    	if (startDir == null) {
    		analyzeDirectory(ctx, (File)null, mHandler);
    	}
    	else
    		analyzeDirectory(ctx, new File(startDir), mHandler);
    }
    
    private void analyzeDirectory(Context context,File curDir, final Handler mHandler) {
    	synchronized (lock) {
	  		if (cancelled)
	  			return;
	    	// When another scan is running, this call only records the requested path and polls
	    	// every 500 ms until that scan ends, then returns without building its own child list;
	    	// wait releases the lock meanwhile.
	    	if (analyzing) {
	    		if (curDir == null)
	    			currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    		else
	    			currentPath = curDir.getAbsolutePath();
	    		while (analyzing) {
					try {
						lock.wait(500); //wait for the other thread to finish
					} catch (InterruptedException e) {
					}
	    		}
	    		return;
	    	}
	    	analyzing = true;
    	}

    	refreshSdStats();
    	// Starting at the root redoes the secondary SD search from scratch, so a card mounted or
    	// removed since the last pass is noticed.
    	if (curDir == null) {
    		//if we don't specify a path, use user's root
    		curDir = Environment.getExternalStorageDirectory();
    		//make sure we initialize ext SD too
    		extSdFound = false;
    		extSdPath = null;
			if (pathChecker == null)
				pathChecker = new MountList();
    		for (int i=0; i < extSdCandidates.length;i++) {
    			if (pathChecker.isMounted(extSdCandidates[i])) {
    				extSdFound = true;
    				extSdPath = extSdCandidates[i];
    				break;
    			}
    		}
    		if (extSdPath != null)
    			refreshExtSdStats();
    	}
    	else {
			if (pathChecker == null)
				pathChecker = new MountList(); 
    	}
    	currentPath = curDir.getAbsolutePath();
    	
    	//do we have cached results?
    	if (!sizeCache.containsKey(currentPath)) {
    		// A path already in the cache skips the scan and only rebuilds the child list. The
    		// expected total is the used space of whichever volume holds the path: 32,000,000 KB
    		// total with 12,000,000 free expects 20,000,000 KB.
    		if (extSdPath != null && currentPath.startsWith(extSdPath))
    			totalKb = extSdTotalKb - extSdFreeKb;
    		else
    			totalKb = sdTotalKb - sdFreeKb;
    		scannedKb = 0;

    		if (mHandler != null) {
    			mHandler.post(new ShowProgressTask(this, context));
    			
    			// Polls in 100 ms steps, with the lock released during each wait, until
    			// ShowProgressTask has shown the dialog or the scan is cancelled.
    			synchronized(lock) {
	    			try {
	    				while (!cancelled && (progressDialog == null || !progressDialog.isShowing())) {
		    				lock.wait(100);
	    				}
	    			}
	    			catch (InterruptedException e) {
	    			}
    			}
			}
    		
    		measureTree(curDir,mHandler);
    		
    		if (mHandler!=null) {
    			synchronized(lock) {
	    			if (progressDialog != null && progressDialog.isShowing()) {
	    				mHandler.post(new DismissProgressTask(this));
	    			}
    			}
    		}
    		synchronized(lock) {
    			if (duProcess != null) {
    				duProcess.destroy();
    				duProcess = null;
    			}
    		}
    	}
    	
    	synchronized (lock) {
	    	// A cancelled scan returns here, leaving the child arrays from the previous analysis.
	    	if (cancelled) {
	    		analyzing = false;
	    		return;
	    	}
    	}
    	
    	//Fill out the arrays with the final stats
    	List<String> newChildNames = new ArrayList<String>();
    	List<String> newChildPaths = new ArrayList<String>();
    	List<Long> newChildSizes = new ArrayList<Long>();
    	synchronized (lock) {
    	Iterator<String> i = sizeCache.keySet().iterator();
    	while (i.hasNext()) {
    		String item = i.next();
    		long value = sizeCache.get(item);
    		
    		// Keeps only direct children: with current path /mnt/sdcard, /mnt/sdcard/DCIM gives
    		// the name DCIM and is kept, while /mnt/sdcard/DCIM/Camera gives two segments and is
    		// skipped; the length test excludes the current path itself.
    		if (item.startsWith(currentPath) && item.length()>currentPath.length()) {
    			
    			final String displayName = item.substring(currentPath.length()+1);
    			String[] subdirs = displayName.split("/");
    			//unless we're at the root of the external SD, leave the nested external
    			//SD out of the analysis, since it would double the numbers
    			if (subdirs.length == 1 && (extSdPath == null || currentPath.equals(extSdPath) || !item.equals(extSdPath))) {
	    			// Insertion sort by descending size: the entry goes before the first smaller
	    			// one, so inserting 300 into 500, 200 gives 500, 300, 200, and an equal size
	    			// lands after existing equals.
	    			int size = newChildNames.size();
	    			boolean inserted = false;
	    			for (int j=0;j<size;j++)
	    			{
	    				if (value>newChildSizes.get(j)){
	    					newChildSizes.add(j, value);
	    					newChildNames.add(j, displayName);
	    					newChildPaths.add(j, item);
	    					inserted = true;
	    					break;
	    				}
	    			}
	    			if (!inserted)
	    			{
	    				newChildNames.add(displayName);
	    				newChildSizes.add(value);
	    				newChildPaths.add(item);
	    			}
		    	}
    		}
    	}
    	}
    	
    	childNames = new String[newChildNames.size()];
    	childSizes = new Long[newChildSizes.size()];
    	childPaths = new String[newChildPaths.size()];
    	for (int j=0;j<childNames.length;j++) {
    		childNames[j] = newChildNames.get(j);
    		childSizes[j] = newChildSizes.get(j);
    		childPaths[j] = newChildPaths.get(j);
    	}
    	
    	synchronized (lock) {
    		analyzing = false;
    	}
    }
    
    //Counts the cached entries below the given path
    public static int countCachedChildren(String path) {
    	int num = 0;
    	Iterator<String> i = sizeCache.keySet().iterator();
    	while (i.hasNext()) {
    		String item = i.next();
    		if (item.startsWith(path) && item.length() > path.length()) {
    			num++;
    		}
    	}
    	return num;
    }

    
    //Walks the tree breadth-first, then sums the sizes bottom-up into the cache
    private long measureTree(File curDir,final Handler mHandler) {

    	// Parallel lists indexed by directory position: fileList holds each directory, sizeList
    	// its running byte total, startDirList and endDirList the range of its subdirectories in
    	// fileList, and startFileList and endFileList the range of its files' lengths in
    	// cachedSizes. Children are always appended after their parent, which the backward pass
    	// relies on.
    	List<File> fileList = new LinkedList<File>();
    	List<Long> sizeList = new LinkedList<Long>();

    	List<Integer> startDirList = new LinkedList<Integer>();
    	List<Integer> endDirList = new LinkedList<Integer>();
    	List<Integer> startFileList = new LinkedList<Integer>();
    	List<Integer> endFileList = new LinkedList<Integer>();
    	List<Long> cachedSizes = new LinkedList<Long>();
    	
    	fileList.add(curDir);
    	String rootPath = curDir.getAbsolutePath();
    	sizeList.add((long) 0);
    	
    	Log.d("process_monitor_widget","Parsing " + curDir.getAbsolutePath());
    	// fileList grows while this loop runs, so the bound is re-read each pass; a cancel returns
    	// 0 with nothing cached.
    	for (int i=0;i<fileList.size();i++) {
    		if (cancelled)
    			return 0;
    		File dir = fileList.get(i);

    		if (mHandler!=null && !cancelled) {
    			int progress = -1;
  				// Percentage of expected used space, e.g. 5,000 of 20,000 KB gives 25; -1 when the
  				// total is zero.
  				if (totalKb!= 0) 
  					progress = (int) ((100*scannedKb)/totalKb);
    			String msg = dir.getAbsolutePath().substring(rootPath.length());
  				mHandler.post(new ProgressMessageTask(this, msg,progress));
      		}

    		File[] files = dir.listFiles();
    		startDirList.add(fileList.size());
    		startFileList.add(cachedSizes.size());
    		// null if the directory can't be read
    		if (files!=null) {  
    			for (File file : files) {
    				if (file.isDirectory()) {
    					//don't descend into a mounted external SD
    			        if (i == 0) { //0 is the start directory's level
    			        	// Only at the first level: a mounted directory other than the one
    			        	// being analyzed is left out of the scan, and becomes extSdPath if
    			        	// none is known yet.
    			        	String filePath = file.getAbsolutePath();
	    			        if (pathChecker.isMounted(filePath)) {
	    			        	//found an external SD
	    		        		//check if this external SD is different than the one we're analyzing
	    			        	if (!currentPath.equals(filePath)) {
	    		        			if (extSdFound == false) {
	    			        			extSdFound = true;
	    			        			extSdPath = filePath;
	    			        			try {
		    			        			StatFs sfs = new StatFs(filePath);
			    				    		long sdcardBlockSize = sfs.getBlockSize();
			    				    		long sdcardBlockCount = sfs.getBlockCount();
			    				    		long sdcardAvailableBlocks = sfs.getAvailableBlocks();
			    				    		extSdTotalKb = (sdcardBlockSize * sdcardBlockCount) / 1024;
			    				    		extSdFreeKb = (sdcardAvailableBlocks * sdcardBlockSize) / 1024;
	    			        			}
	    				    		catch (Exception e) {
	    				    			
	    				    		}
	    			        		}
	    		        			continue;
	    		        		}
	    			        }
    			        }

    			        // Canonical forms are compared, so a link whose target lies elsewhere does
    			        // not match; any exception skips the entry silently.
    			        try {
    			        	//a symlink is not recursed into
    			        	if (file.getCanonicalFile().equals(new File(dir.getCanonicalFile(), file.getName()))) {
    			        		fileList.add(file);
    			        		// Each directory counts 4096 bytes for itself, and 4 KB toward
    			        		// progress.
    			        		sizeList.add((long) 4096);
    			        		scannedKb += 4;
    			        	}
    			        }
    			        catch (Exception e) {
    			        	
    			        }
    				}
    				else {
    					
    					long text = file.length();
    					cachedSizes.add(text);
    					// Progress adds whole kilobytes, so a file under 1024 bytes adds no
    					// progress though its full length is summed.
    					scannedKb+= text/1024;
    					if (mHandler!=null) {
    			    			int progress = -1;
      	  				if (totalKb!= 0) 
      	  					progress = (int) ((100*scannedKb)/totalKb);
    			    			String msg = file.getAbsolutePath().substring(rootPath.length());
      	  				mHandler.post(new ShowingProgressMessageTask(this, msg,progress));
    			    	}
    				}
    			}
    		} 
    		endDirList.add(fileList.size()); 
    		endFileList.add(cachedSizes.size());
    	}

    	Log.d("process_monitor_widget","Total directories to parse: " + fileList.size());
    	// Walking backward visits every subdirectory before its parent, so the parent's sum reads
    	// finished totals; i tracks the iterator's index.
    	ListIterator<File> it = fileList.listIterator(fileList.size());
		for (int i=fileList.size()-1; it.hasPrevious();i--)
		{
			File f = it.previous();
			int begin = startFileList.get(i);
			int end = endFileList.get(i);
			if (begin!=end) {
				long sizeChange =0;
				for (int j=begin; j<end; j++){
					sizeChange +=cachedSizes.get(j);
				}
				long startsize = sizeList.get(i);
				sizeList.set(i, startsize + sizeChange);
			}
			begin = startDirList.get(i);
			end = endDirList.get(i); 
			if (begin!=end) {
				long sizeChange =0;
				for (int j=begin; j<end; j++){
					sizeChange += sizeList.get(j);
				}
				long startsize = sizeList.get(i);
				sizeList.set(i,startsize + sizeChange);
			}
			synchronized (lock) {
				if (!cancelled)
					sizeCache.put(f.getAbsolutePath(), sizeList.get(i));
			}
		}
		Log.d("process_monitor_widget","Total directories parsed: " + fileList.size());
		return 0;
    }
    
}
