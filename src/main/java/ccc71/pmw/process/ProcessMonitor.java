/*
 * Maintains a sorted list of ProcessInfo entries built from ActivityManager's running app
 * processes and services and, on request, from numeric /proc directories, with CPU time, memory,
 * nice value, thread count and oom_adj read from /proc/<pid> files. refreshProcesses and
 * refreshFromProc first prune entries whose /proc directory is gone, then pass each candidate to
 * loadProcessInfo, which adds it or updates the entry tracked under the same pid. Static known and
 * excluded name lists, shared by all instances, drive isKnownApp, isExcluded and the counts and
 * are saved through pmw_settings when changed. killProcess kills packages through ProcessKiller
 * and kernel entries with a shell kill -9.
 */
package ccc71.pmw.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import ccc71.pmw.lib.pmw_settings;
import ccc71.utils.SortedList;
import ccc71.utils.Formatter;
import ccc71.utils.android.PlatformCompat;
import ccc71.utils.android.ProcessKiller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Kept in the order of a ProcessComparator; the setSortMode methods change its sortMode,
 * sortSource and referenceTime fields and then re-sort the whole list.
 */
public final class ProcessMonitor extends SortedList<ProcessInfo>
{
    /**
     * Shared by all instances and set lazily by fillProcessInfo; getAppInfo is only reached after
     * that assignment.
     */
    private static PackageManager packageManager = null;
    /**
     * Process names marked known, shared by every instance; isKnownApp and the list edits
     * dereference it, so a constructor or loadSettings must have run first.
     */
    private static ArrayList knownApps = null;
    /**
     * Process names hidden from the counts, shared like knownApps and with the same requirement
     * that a constructor or loadSettings has loaded it.
     */
    private static ArrayList excludedApps = null;
    private Context context = null;
    /**
     * Used with matches(), so the whole string must be digits; this separates pid strings and
     * /proc pid directories from names and from other /proc entries such as self.
     */
    private static Pattern digitsPattern = Pattern.compile("[0-9]*");
    /**
     * Set by getCountSummary to the distinct pids minus the excluded ones; getShownPercent divides
     * it by totalCount.
     */
    public int shownCount;
    public int totalCount;
    /**
     * Fetched from the context on first use by whichever method needs it, then reused.
     */
    private ActivityManager activityManager = null;
    
    public ProcessMonitor(Context context) {
        super(new ProcessComparator());
        
        this.context = context;
        
        // Only the first instance loads the shared lists; later instances reuse them, so settings
        // saved elsewhere are picked up only through loadSettings.
        if (ProcessMonitor.knownApps == null) {
            ProcessMonitor.knownApps = pmw_settings.getTweakList(this.context);
            Log.d("process_monitor_widget", "Loaded known app: " + ProcessMonitor.knownApps.size());
        }
        if (ProcessMonitor.excludedApps == null) {
            ProcessMonitor.excludedApps = pmw_settings.getIgnoredList(this.context);
            Log.d("process_monitor_widget", "Loaded excluded app: " + ProcessMonitor.excludedApps.size());
        }
    }
    
    /**
     * Replaces both shared lists with freshly loaded ones, whether or not they were loaded before.
     */
    public static void loadSettings(Context context) {
        ProcessMonitor.knownApps = pmw_settings.getTweakList(context);
        ProcessMonitor.excludedApps = pmw_settings.getIgnoredList(context);
    }
    
    /**
     * Re-sorts every time, so calling it with the current mode still re-sorts the list.
     */
    public final void setSortMode(int mode) {
        if (((ProcessComparator)this.getComparator()).sortMode != mode) {
            ((ProcessComparator)this.getComparator()).sortMode = mode;
        }
        super.sort();
    }
    
    /**
     * sortSource is replaced for every mode, but referenceTime is only captured for mode 32, from
     * the source's kernel uptime at this call; other modes keep the last captured value.
     */
    public final void setSortModeAndSource(int mode, BootTime source) {
        if (((ProcessComparator)this.getComparator()).sortMode != mode)
            ((ProcessComparator)this.getComparator()).sortMode = mode;
        ((ProcessComparator)this.getComparator()).sortSource = source;
        if (mode == 32)
            ((ProcessComparator)this.getComparator()).referenceTime = source.getKernelUptimeMs();
        super.sort();
    }
    
    /**
     * Linear scan under the list's lock; a miss gives null, which loadProcessInfo and
     * refreshProcesses read as an untracked pid.
     */
    public final ProcessInfo findByPid(int i) {
        synchronized (this) {
            for (Iterator iterator = this.iterator(); iterator.hasNext();) {
                ProcessInfo tmp = (ProcessInfo)iterator.next();
                if (tmp.pid == i)
                    return tmp;
            }
        }
        return null;
    }
    
    /**
     * Unlike findByPid, a miss returns a new empty ProcessInfo rather than null, so a name lookup
     * through findProcess never yields null.
     */
    private ProcessInfo findByName(String paramString) {
        synchronized (this) {
            for (Iterator iterator = this.iterator(); iterator.hasNext();) {
                ProcessInfo tmp = (ProcessInfo)iterator.next();
                if (tmp.processName.equals(paramString))
                    return tmp;
            }
        }
        return new ProcessInfo();
    }

    /**
     * An all-digit query such as "1234" is looked up as a pid and may return null; anything else,
     * such as "system_server", must equal a process name exactly.
     */
    public final ProcessInfo findProcess(String param) {
        if (digitsPattern.matcher(param).matches())
            return this.findByPid(Integer.parseInt(param));
        return this.findByName(param);
    }

    /**
     * Membership is by pid alone, so a second entry for an already listed pid counts as present;
     * objects whose class is not exactly ProcessInfo are always reported absent.
     */
    @Override
    public final boolean contains(Object o) {
        if (o.getClass() == ProcessInfo.class) {
            ProcessInfo processinfo = (ProcessInfo)o;
            synchronized (this) {
                for (Iterator iterator = this.iterator(); iterator.hasNext();) {
                    ProcessInfo procinfo2 = (ProcessInfo)iterator.next();
                    if (procinfo2.pid == processinfo.pid)
                        return true;
                }        
            }
        }
        return false;
    }
    
    /**
     * Integer percent rounded down, e.g. 7 shown of 9 total gives 700 / 9 = 77; it is 0 while
     * totalCount is 0, including before any count has been taken.
     */
    public final int getShownPercent() {
        if (totalCount != 0)
            return shownCount * 100 / totalCount;
        return 0;
    }
    
    /**
     * Counts pids straight from ActivityManager without reading or changing the sorted list,
     * stores the figures in shownCount and totalCount and returns them as "shown/total".
     */
    public final String getCountSummary() {
        List<RunningAppProcessInfo> run1 = null;
        List<RunningServiceInfo> run2 = null;
        ArrayList pids = new ArrayList();
        ArrayList hiddenPids = new ArrayList();

        if (this.activityManager == null)
            this.activityManager = (ActivityManager)this.context.getSystemService("activity");
        run1 = this.activityManager.getRunningAppProcesses();
        // Asks for up to 10000 services, the same limit the other methods use.
        run2 = this.activityManager.getRunningServices(10000);

        int i = 0;
        int l = 0;
        if (run1 != null) {
            l = run1.size();
            for (i = 0; i < l; i++) {
                RunningAppProcessInfo runinfo = run1.get(i);
                // Entries with pid 0 are skipped here and in every other ActivityManager pass.
                if (runinfo != null && runinfo.pid != 0) {
                    pids.add(runinfo.pid);
                    if (ProcessMonitor.isExcluded(runinfo.processName))
                        hiddenPids.add(runinfo.pid);
                }
            }
        }
        
        if (run2 != null) {
            l = run2.size();
            for (i = 0; i < l; i++) {
                RunningServiceInfo runinfo = run2.get(i);
                if (runinfo != null && runinfo.pid != 0) {
                    // A pid that hosts both an app process and services is counted once; contains
                    // on the boxed pid compares Integer values.
                    if (!pids.contains(runinfo.pid))
                        pids.add(runinfo.pid);
                    // A pid is hidden when either its app-process name or any of its services'
                    // process names is excluded, and it is still hidden only once.
                    if (!hiddenPids.contains(runinfo.pid) && ProcessMonitor.isExcluded(runinfo.process))
                        hiddenPids.add(runinfo.pid);
                }
            }        
        }       
        // Example: 6 distinct pids of which 2 are hidden give shownCount 4, totalCount 6 and the
        // summary "4/6".
        shownCount = pids.size() - hiddenPids.size();
        totalCount = pids.size();
        
        return String.valueOf(shownCount) + "/" + totalCount;
    }
    
    /**
     * Adds a bare entry holding pid, name and the ActivityManager record for each untracked pid,
     * without reading /proc or pruning anything.
     */
    public final void listProcesses() {

        Date date = new Date();

        // get running processes
        List<RunningAppProcessInfo> run1 = null;
        List<RunningServiceInfo> run2 = null;

        if (this.activityManager == null)
            this.activityManager = (ActivityManager)this.context.getSystemService("activity");
        run1 = this.activityManager.getRunningAppProcesses();
        run2 = this.activityManager.getRunningServices(10000);

        int l = run1 != null ? run1.size() : 0;
        for (int i = 0; i < l; i++) {
            RunningAppProcessInfo runinfo = run1.get(i);

            if (runinfo.pid != 0) {
                ProcessInfo process = new ProcessInfo();
                process.pid = runinfo.pid;
                process.pidString = String.valueOf(process.pid);
                process.processName = runinfo.processName;
                process.appProcessInfo = runinfo;

                // Since contains compares pids, a service whose pid was just added from the app
                // list is dropped here, and its serviceInfo is not attached to that entry.
                if (!contains(process))
                    add(process);
            }
        }
                
        l = run2.size();
        for (int i = 0; i < l; i++) {
            RunningServiceInfo runinfo = run2.get(i);
            if (runinfo.pid != 0) {
                ProcessInfo process = new ProcessInfo();
                process.pid = runinfo.pid;
                process.pidString = String.valueOf(process.pid);
                process.processName = runinfo.process;
                process.serviceInfo = runinfo;
 
                if (!contains(process))
                    add(process);
            }
        }        

        Date end = new Date();

        Log.i("process_monitor_widget", "Listed " + size() + " processes in " + String.valueOf(end.getTime() - date.getTime()) + " milliseconds!");
    }

    /**
     * Rebuilds from /proc alone: prunes vanished pids, then reads cmdline for every numeric /proc
     * directory and hands the entry to loadProcessInfo, which updates a tracked pid or adds a new
     * one.
     */
    public final void refreshFromProc(boolean bupdate, boolean balways) {
        //delete any processes who doesn't have a /proc folder anymore
        try {
            synchronized (this) {
                // Pruning goes through Iterator.remove so entries can be deleted during the scan
                // without breaking the iterator.
                for (Iterator iterator = this.iterator(); iterator.hasNext();) {
                    ProcessInfo tmp = (ProcessInfo)iterator.next();
                    if (!ProcessMonitor.pidExists(tmp.pidString))
                        iterator.remove();
                }
            }
            String[] procs = new File("/proc").list();
            if (procs != null && procs.length != 0) {
                int i = 0, l = procs.length;
                for (; i < l; i++) {
                    String dirname = procs[i];
                    if (ProcessMonitor.digitsPattern.matcher(dirname).matches()) {
                        ProcessInfo process = new ProcessInfo();
                        process.pidString = dirname;                        
                        process.pid = Integer.parseInt(dirname);
                        // A pid whose cmdline cannot be read, for example because it exited during
                        // the scan, is skipped silently and the scan moves on.
                        try {
                            BufferedReader buff = new BufferedReader(new FileReader("/proc/" + dirname + "/cmdline"), 100);
                            String line;
                            try { line = buff.readLine(); } finally { buff.close(); }
                            // An empty cmdline file makes readLine return null, and the pid is
                            // then not loaded at all.
                            if (line != null) {
                                // trim also strips NUL bytes, since it removes every character up
                                // to U+0020.
                                process.processName = line.trim();
                                // A line of only spaces or NULs leaves the name null, so
                                // loadProcessInfo falls back to the name in stat.
                                if (process.processName.length() == 0)
                                    process.processName = null;
                                else {
                                    // cmdline joins arguments with NUL bytes; keeping the text
                                    // before the first one leaves the program name, e.g.
                                    // "/system/bin/foo\0-d" becomes "/system/bin/foo".
                                    int index = process.processName.indexOf('\0');
                                    if (index != -1)
                                        process.processName = process.processName.substring(0, index);
                                }
                                loadProcessInfo(process, bupdate, balways);
                            }
                        }
                        catch (Exception e) {
                            
                        }
                    }
                }
            }
        } catch (Exception ex) {
            
        }
    }

    /**
     * Main refresh: under the list's lock it prunes dead entries, loads every ActivityManager app
     * process and then every service through loadProcessInfo, and with bsystem also adds untracked
     * numeric /proc pids as kernel entries and refreshes tracked kernel ones.
     */
    public final void refreshProcesses(boolean bupdate, boolean balways, boolean bsystem) {
        synchronized (this) {
            Date date = new Date();
            // get running processes
            List<RunningAppProcessInfo> run1 = null;
            List<RunningServiceInfo> run2 = null;

            if (this.activityManager == null)
                this.activityManager = (ActivityManager)this.context.getSystemService("activity");
            run1 = this.activityManager.getRunningAppProcesses();
            run2 = this.activityManager.getRunningServices(10000);

            //delete any processes who doesn't have a /proc folder anymore
            synchronized (this) {
                for (Iterator iterator = this.iterator(); iterator.hasNext();) {
                    ProcessInfo proc = (ProcessInfo)iterator.next();
                    // With bsystem false every kernel entry is dropped, even a running one,
                    // because the /proc pass below will not run to refresh it.
                    if (proc.isKernel) {
                        //we keep kernel APPS only if requested and their folder still exists
                        if (!bsystem || !pidExists(proc.pidString))
                            iterator.remove();
                    }
                    else {
                        //for user APPS, we only keep them if their folder still exists
                        if (!pidExists(proc.pidString))
                            iterator.remove();
                    }
                }
            }
            
            // App processes go first, so a pid that also hosts services is created as an app entry
            // with its start time from stat, and the later service pass only attaches serviceInfo.
            int i = 0, l = run1 != null ? run1.size() : 0;
            for (i = 0; i < l; i++) {
                ActivityManager.RunningAppProcessInfo runinfo = null;
                runinfo = run1.get(i);
                if (runinfo != null && runinfo.pid != 0) {
                    ProcessInfo process = new ProcessInfo();
                    process.pid = runinfo.pid;
                    process.pidString = String.valueOf(process.pid);
                    process.processName = runinfo.processName;
                    // importance is only known for app processes; service entries are created
                    // without it.
                    process.importance = runinfo.importance;
                    process.isService = false;
                    process.appProcessInfo = runinfo;

                    loadProcessInfo(process, bupdate, balways);
                }
            }
                
            l = run2.size();
            for (i = 0; i < l; i++) {
                ActivityManager.RunningServiceInfo runinfo = null;
                runinfo = run2.get(i);
                if (runinfo != null && runinfo.pid != 0) {
                    ProcessInfo process = new ProcessInfo();
                    process.pid = runinfo.pid;
                    process.pidString = String.valueOf(process.pid);
                    process.processName = runinfo.process;
                    process.isService = true;
                    process.serviceInfo = runinfo;

                    loadProcessInfo(process, bupdate, balways);
                }
            }        

            // Only with bsystem are pids outside the ActivityManager lists picked up, each marked
            // kernel.
            if (bsystem) {
                String[] adirFiles = new File("/proc").list();
                if (adirFiles != null && adirFiles.length != 0) {
                    int j = 0, k = adirFiles.length;
                    for (j = 0; j < k; j++) {
                        String s1 = adirFiles[j];
                        if (ProcessMonitor.digitsPattern.matcher(s1).matches()) {
                            int i3 = Integer.parseInt(s1);
                            ProcessInfo process = new ProcessInfo();
                            process.pidString = s1;                        
                            process.pid = i3;
                            //look for it in our PS list
                            process.isKernel = true;         
                            // Tracked pids are never added again; of those, only entries flagged
                            // kernel have their stats re-read here.
                            ProcessInfo process2 = findByPid(i3);
                            if (process2 == null) {
                                //we could be dealing with a kernel process that is not part of our PS list, yet valid
                                try {
                                    File file = new File("/proc/" + s1 + "/cmdline");
                                    if (file.exists()) {
                                        BufferedReader buff = new BufferedReader(new FileReader(file), 100);
                                        String line;
                                        try { line = buff.readLine(); } finally { buff.close(); }
                     
                                        // As in refreshFromProc, the first cmdline argument
                                        // becomes the name, or null for a blank line so that stat
                                        // supplies it.
                                        if (line != null) {
                                            process.processName = line.trim();
                                            if (process.processName.length() == 0)
                                                process.processName = null;
                                            else {
                                                int index = process.processName.indexOf('\0');
                                                if (index != -1)
                                                    process.processName = process.processName.substring(0, index);
                                            }
                                            loadProcessInfo(process, bupdate, balways);
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    Log.e("process_monitor_widget", "Error loading kernel process pid: " + process.pidString + "= " + e);
                                }
                            }
                            else {
                                //this kernel process is a known one, just update it
                                if (process2.isKernel)  {
                                    try {
                                        BufferedReader buff = new BufferedReader(new FileReader("/proc/" + process2.pidString + "/stat"), 100);
                                        String line;
                                        try { line = buff.readLine(); } finally { buff.close(); }
                                        // In the split stat line, indexes 13 and 14 hold user and
                                        // system CPU ticks and index 23 the resident set size in
                                        // pages.
                                        String str_temp[] = Formatter.splitString(line, ' ');
                                        if (str_temp.length >= 23) {
                                            // Total ticks are scaled by BootTime.historyLength;
                                            // cpuTimeDelta is the growth since the previous read,
                                            // e.g. 1500 now after 1400 before gives 100.
                                            long cputime = (Long.parseLong(str_temp[13]) + Long.parseLong(str_temp[14])) * BootTime.historyLength;
                                            int cputimePrivate;
                                            // With bupdate, nonzero private dirty memory from
                                            // PlatformCompat wins; otherwise resident pages times
                                            // 4 are stored as KB, e.g. 2500 pages becomes 10000.
                                            if (bupdate && (cputimePrivate = PlatformCompat.getInstance().getPrivateDirtyMemory(this.context, process2.pid)) != 0)
                                                process2.memory = cputimePrivate;
                                            else
                                                process2.memory = Integer.parseInt(str_temp[23]) * 4;
                                    
                                            process2.cpuTimeDelta = cputime - process2.cpuTime;
                                            process2.cpuTime = cputime;                          
                                        }
                                    }
                                    catch (Exception ex) {
                                        if (process2.processName != null)
                                            Log.e("process_monitor_widget", "Failed to get kernel process " + process2.processName + " (" + process2.pidString + ") information:" + ex.getMessage());
                                        else
                                            Log.e("process_monitor_widget", "Failed to get kernel process <unknown> (" + process2.pidString + ") information:" + ex.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Date date1 = new Date();
            Log.i("process_monitor_widget", "Found " + size() + " processes in " + String.valueOf(date1.getTime() - date.getTime()) + " milliseconds!");
        }
    }
    
    /**
     * Non-kernel entries are killed by package through ProcessKiller and, on success, removed from
     * the list; kernel entries get a shell kill -9 and stay listed until a later prune finds their
     * /proc directory gone.
     */
    public final boolean killProcess(ProcessInfo process) {
        if (process != null) {
            if (!process.isKernel) {
                String process_name = process.processName;
                // Text after ':' names a sub-process, so "pkg.name:remote" is killed as package
                // "pkg.name".
                int index = process_name.indexOf(':');
                if (index != -1)
                    process_name = process_name.substring(0, index);
                boolean res = true;

                if (this.activityManager == null)
                    this.activityManager = (ActivityManager)this.context.getSystemService("activity");
                final ProcessKiller killer = ProcessKiller.getInstance(activityManager);
                res = killer.killPackage(process_name);
                if (res) {
                    Log.i("process_monitor_widget", "Killed process " + process_name + " (" + process.pidString + ")");
                    synchronized (this) {
                        this.remove(process);
                    }
                }
                else
                    Log.w("process_monitor_widget", "Couldn't kill process " + process_name + " (" + process.pidString + ")");
                
                // A kill -9 follows either way, and only if /proc still lists the pid: 2 s later
                // after a reported success, at once after a failure.
                Thread thread = new DelayedKillThread(this, res, process);
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();

                // Reports ProcessKiller's result only; the outcome of the follow-up kill -9 is not
                // known here.
                return res;
            }
            //process is kernel one
            String command = "kill -9 " + process.pidString;
            Log.i("process_monitor_widget", "Trying to kill kernel process " + process.processName + " (" + process.pidString + ")");
            Thread thread = new KillShellThread(this, command);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        else
            Log.e("process_monitor_widget", "Couldn't kill unknown process ");
        
        return false;
    }

    //retrieve information from /stat file
    private ProcessInfo loadProcessInfo(ProcessInfo process, boolean bupdate, boolean balways) {
        // Returns the tracked entry for this pid when there is one, otherwise the given entry,
        // which joins the list only if its stat line had enough fields.
        ProcessInfo proc2 = this.findByPid(process.pid);
        // A service on an already tracked pid skips /proc and only hands over its serviceInfo; any
        // entry not flagged as a service, or any untracked pid, re-reads stat.
        if (proc2 == null || !process.isService) {
            try {
                BufferedReader buff = new BufferedReader(new FileReader("/proc/" + process.pidString + "/stat"), 100);
                String line;
                try { line = buff.readLine(); } finally { buff.close(); }
                String str_temp[] = Formatter.splitString(line, ' ');
                // Without a cmdline name, the stat name field is used minus its parentheses, e.g.
                // "(kworker/0:1)" becomes "kworker/0:1".
                if (process.processName == null && str_temp.length > 2)
                    process.processName = str_temp[1].substring(1, str_temp[1].length() - 1);

                // Lines with fewer than 23 fields are ignored, and the entry is then neither
                // updated nor added.
                if (str_temp.length >= 23) {          
                    long cputime = (Long.parseLong(str_temp[13]) + Long.parseLong(str_temp[14])) * BootTime.historyLength;
                    process.cpuTime = cputime;
                    int cputimePrivate;
                    // Same memory choice as for tracked kernel entries: private dirty memory when
                    // bupdate is set and the value is nonzero, else resident pages times 4.
                    if (bupdate && (cputimePrivate = PlatformCompat.getInstance().getPrivateDirtyMemory(this.context, process.pid)) != 0)
                        process.memory = cputimePrivate;
                    else
                        process.memory = Integer.parseInt(str_temp[23]) * 4;
                    // stat fields 18 and 19 are the nice value and the thread count; the nice
                    // value is used by sort mode 4 (known names by mode 2).
                    process.nice = Integer.parseInt(str_temp[18]);
                    process.threadCount = Integer.parseInt(str_temp[19]);
                    // known is recomputed from the shared list on every load, so list edits take
                    // effect on the next refresh.
                    process.known = ProcessMonitor.isKnownApp(process.processName);

                    // A tracked entry keeps its own label, start time, icon, importance and
                    // appProcessInfo; only the changing figures are copied, together with whatever
                    // serviceInfo the caller set on the new object.
                    if (proc2 != null) {
                        proc2.cpuTimeDelta = cputime - proc2.cpuTime;
                        proc2.cpuTime = cputime;
                        proc2.memory = process.memory;
                        proc2.nice = process.nice;
                        proc2.threadCount = process.threadCount;
                        proc2.known = process.known;
                        proc2.serviceInfo = process.serviceInfo;
                        process = proc2;
                    }
                    else {
                        //this is a new process
                        if (process.isService)
                            process.startTime = process.serviceInfo.activeSince;
                        else                                           
                            process.startTime = Long.parseLong(str_temp[21]) * BootTime.historyLength;

                        // The first sample has no earlier CPU time, so its delta starts at 0.
                        process.cpuTimeDelta = 0;
                        // The label stays the raw process name unless fillProcessInfo replaces it.
                        process.label = process.processName;
                        this.add(process);
                        // PackageManager lookups run only for new entries and only with balways,
                        // so an entry added without them keeps the raw name as its label.
                        if (balways)
                            ProcessMonitor.fillProcessInfo(this.context, process);
                    }
                }
            }
            catch (Exception ex) {
                // A stat file that vanished or failed to parse leaves a new entry out of the list
                // and a tracked one unchanged.
                if (process.processName != null)
                    Log.e("process_monitor_widget", "Failed to get process " + process.processName + " (" + process.pidString + ") information:" + ex.getMessage());
                else
                    Log.e("process_monitor_widget", "Failed to get process <unknown> (" + process.pidString + ") information:" + ex.getMessage());
            }
        }
        else {
            //we already are tracking this process, only its service information is taken over
            proc2.serviceInfo = process.serviceInfo;
            process = proc2;
        }
        return process;
    }
    
    /**
     * Updates one entry in place from stat, statm and oom_adj; each read has its own try, so one
     * failing file leaves only its own fields unchanged.
     */
    public final ProcessInfo updateProcessStats(ProcessInfo process) {
        if (process != null) {
            try {
                BufferedReader buff = new BufferedReader(new FileReader("/proc/" + process.pidString + "/stat"), 100);
                String line;
                try { line = buff.readLine(); } finally { buff.close(); }
                String str_temp[] = Formatter.splitString(line, ' ');
                if (str_temp.length > 22) {
                    long cputime = (Long.parseLong(str_temp[13]) + Long.parseLong(str_temp[14])) * BootTime.historyLength;
                    // Unlike loadProcessInfo, private dirty memory is always tried first, with
                    // resident pages times 4 as the fallback when it returns 0.
                    int cputimePrivate = PlatformCompat.getInstance().getPrivateDirtyMemory(this.context, process.pid);
                    if (cputimePrivate != 0)
                        process.memory = cputimePrivate;
                    else
                        process.memory = Integer.parseInt(str_temp[23]) * 4;
                    process.cpuTimeDelta = cputime - process.cpuTime;
                    process.cpuTime = cputime;
                }
            }
            catch (Exception e) {}
            
            try {
                // A missing or unreadable statm leaves all five memory figures from the previous
                // read.
                BufferedReader buff = new BufferedReader(new FileReader("/proc/" + process.pidString + "/statm"), 100);
                String line;
                try { line = buff.readLine(); } finally { buff.close(); }
                String[] str_temp = Formatter.splitString(line, ' ');                    
                // statm values are in pages: 0 total size, 1 resident, 2 shared, 3 text, 5 data.
                // Times 4 gives KB.
                process.virtualMemory = Integer.parseInt(str_temp[0]) * 4;
                process.sharedMemory = Integer.parseInt(str_temp[2]) * 4;
                process.textMemory = Integer.parseInt(str_temp[3]) * 4;
                process.dataMemory = Integer.parseInt(str_temp[5]) * 4;
                process.residentMemory = Integer.parseInt(str_temp[1]) * 4;
            }
            catch (Exception e) {}                                                    
            // oom_adj is read last and on its own, so it updates even when both earlier reads
            // failed.
            readOomAdj(process);
        }
        return process;
    }

    /**
     * Refreshes one entry from /proc. Returns null once a running process is gone, so a caller can
     * close its view of it. An entry with no pid (a package that is not running) is returned as is.
     */
    public final ProcessInfo refresh(ProcessInfo process) {
        if (process == null)
            return null;
        if (process.pidString == null)
            return process;
        if (!ProcessMonitor.pidExists(process.pidString))
            return null;
        return this.updateProcessStats(process);
    }

    /**
     * Any failure, such as a pid that has exited, leaves oomAdj at its previous value.
     */
    private static void readOomAdj(ProcessInfo process) {
        try {
            BufferedReader buff = new BufferedReader(new FileReader("/proc/" + process.pidString + "/oom_adj"), 10);
            String line;
            try { line = buff.readLine(); } finally { buff.close(); }
            process.oomAdj = (Integer.parseInt(line));
        }
        catch (Exception e) {
            
        }        
    }
    
    /**
     * Refreshes only oomAdj for each tracked entry, leaving the CPU and memory figures as they
     * were.
     */
    public final void updateAllOomAdj() {
        Iterator iterator = (Iterator)this.iterator();
        ProcessInfo process;
        while (iterator.hasNext()) {
            process = (ProcessInfo)iterator.next();
            readOomAdj(process);
        }
    }

    /**
     * Excluding also marks the name known; each list is written back only when it actually
     * changed, so repeat calls save nothing.
     */
    public final void excludeProcess(ProcessInfo process) {
        if (process != null) {
            if (!ProcessMonitor.knownApps.contains(process.processName))
            {
                ProcessMonitor.knownApps.add(process.processName);
                pmw_settings.saveTweakListAsync(this.context, ProcessMonitor.knownApps);
            }
            if (!ProcessMonitor.excludedApps.contains(process.processName)) {
                ProcessMonitor.excludedApps.add(process.processName);
                pmw_settings.saveIgnoredListAsync(this.context, ProcessMonitor.excludedApps);
            }                
        } else
            Log.e("process_monitor_widget", "Trying to exclude null process!");
    }

    /**
     * Marks a name known without excluding it; duplicates are not added.
     */
    public final void addKnownProcess(ProcessInfo process) {
        //add controlled process to known list
        if (process != null) {
            if (!ProcessMonitor.knownApps.contains(process.processName))
            {
                ProcessMonitor.knownApps.add(process.processName);
                pmw_settings.saveTweakListAsync(this.context, ProcessMonitor.knownApps);
            }
        }
        else
            Log.e("process_monitor_widget", "Trying to add null process!");
    }

    /**
     * Undoes the exclusion while keeping, or adding, the name in the known list, so isKnownApp
     * stays true and isExcluded becomes false.
     */
    public final void includeProcess(ProcessInfo process) {
        if (process != null) {
            if (!ProcessMonitor.knownApps.contains(process.processName))
            {
                Log.d("process_monitor_widget", "Adding to known app: " + process.processName);
                ProcessMonitor.knownApps.add(process.processName);
                pmw_settings.saveTweakListAsync(this.context, ProcessMonitor.knownApps);
            }            
            if (ProcessMonitor.excludedApps.contains(process.processName)) {
                Log.d("process_monitor_widget", "Removing from excluded app: " + process.processName);
                ProcessMonitor.excludedApps.remove(process.processName);        
                pmw_settings.saveIgnoredListAsync(this.context, ProcessMonitor.excludedApps);                
            }
        }
        else
            Log.e("process_monitor_widget", "Trying to include null process!");
    }

    public static boolean isKernelProcess(ProcessInfo process) {
        return process.isKernel;
    }

    public static boolean isSystemProcess(ProcessInfo process) {
        return process.isSystem;
    }

    /**
     * Whether a process of this importance (RunningAppProcessInfo) runs in the background.
     */
    public static boolean isBackgroundState(int importance) {
        // Higher importance values mean less important, so IMPORTANCE_EMPTY (500) counts as
        // background and IMPORTANCE_VISIBLE (200) does not.
        return importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
    }

    /**
     * Compares whole process names, so "pkg.name" and "pkg.name:remote" are separate entries.
     */
    public static boolean isKnownApp(String procName) {
        return ProcessMonitor.knownApps.contains(procName);
    }

    /**
     * Seeds both lists with this app's package only while both are empty, so once either holds a
     * name it does not run again unless both are emptied.
     */
    public final void addSelfToExcluded(Context context) {
        if (ProcessMonitor.knownApps.size() == 0 && ProcessMonitor.excludedApps.size() == 0)
        {
            //add ourself to excluded process
            Log.w("process_monitor_widget", "Adding self to excluded list:" + context.getPackageName());
            ProcessMonitor.knownApps.add(context.getPackageName());
            pmw_settings.saveTweakListAsync(this.context, ProcessMonitor.knownApps);
            ProcessMonitor.excludedApps.add(context.getPackageName());
            pmw_settings.saveIgnoredListAsync(this.context, ProcessMonitor.excludedApps);      
        }
    }
    
    /**
     * A /proc/<pid> directory is the liveness test behind pruning, refresh and DelayedKillThread.
     */
    public static boolean pidExists(String pid) {
        File dir = new File("/proc/" + pid);
        if (dir != null && dir.exists())
            return true;
        return false;
    }
    
    /**
     * Matches whole process names against the shared excluded list, which getCountSummary uses to
     * hide pids.
     */
    public static boolean isExcluded(String processName) {
        return ProcessMonitor.excludedApps.contains(processName);
    }
    
    /**
     * Builds a standalone entry with only a name and package details and no pid; it is not added
     * to any list.
     */
    public static ProcessInfo newProcessEntry(Context context, String processName) {
        ProcessInfo process = new ProcessInfo();
        process.processName = processName;
        ProcessMonitor.fillProcessInfo(context, process);
        return process;
    }    
    
    /**
     * Null for a name that is not an installed package; packageManager is set by fillProcessInfo
     * before this is reached.
     */
    private static ApplicationInfo getAppInfo(String n) {
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(n, 0);
        } catch (NameNotFoundException ex) {}
        return info;
    }
    
    /**
     * Resolves package data by trying the full process name, then the part before ':', then the
     * last of appProcessInfo's package list; the first hit supplies the system flag, label, source
     * dir and icon.
     */
    public static void fillProcessInfo(Context context, ProcessInfo process) {    
        if (packageManager == null)
            packageManager = context.getPackageManager();
        
        ApplicationInfo info = getAppInfo(process.processName);
        String suffix = "";
        if (info == null) {
            int res = process.processName.indexOf(":");
            // The text from ':' on is kept as a suffix, so "pkg.name:remote" is labelled with its
            // package's label plus ":remote", while the part before it is looked up.
            if (res != -1) {
                // We search in android strange services 
                // like "com.google.android.voicesearch:RecognizerProcess"
                suffix = process.processName.substring(res);
                String pfx = process.processName.substring(0, res);
                process.packageName = pfx;                
                info = getAppInfo(pfx);
            }
            // The package-list fallback applies only to entries built from a
            // RunningAppProcessInfo.
            if (info == null && process.appProcessInfo != null && process.appProcessInfo.pkgList != null && process.appProcessInfo.pkgList.length > 0) {
                String n = process.appProcessInfo.pkgList[process.appProcessInfo.pkgList.length - 1];
                info = getAppInfo(n);
                    // packageName is set to this candidate even when the lookup fails.
                    process.packageName = n;
            }             
        } else {
            process.packageName = process.processName;
        }
        
        if (info != null) {
            process.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            // Label, source dir and icon are filled once; an entry that already has an icon keeps
            // them.
            if (process.icon == null) {
                process.label = packageManager.getApplicationLabel(info) + suffix;
                process.sourceDir = info.publicSourceDir;
                try {
                    process.icon = packageManager.getApplicationIcon(info);
                } catch (Error e) {
                    System.gc();
                    try {
                        process.icon = packageManager.getApplicationIcon(info);
                    } catch (Error e2) {}
                }
            }
        }
        else {
            process.label = process.processName;
            process.sourceDir = process.processName;
            // A name with no matching package is treated as kernel and labelled by its raw name.
            process.isKernel = true;
        }
    }
}
