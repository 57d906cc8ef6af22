/*
 * Gathers device diagnostics on a background thread into four text attachments under the app's
 * data directory, then prepares the support mail. doInBackground calls writeReport, which writes
 * app and build details, CPU and boot-tweak state with sysfs dumps, the running process list and
 * the mount table, each through its own writer opened from the shared SupportMailer. onPostExecute
 * runs on the UI thread only after writeReport has closed every writer, so the files are complete
 * before their subject, recipient and permissions are set.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.MountList;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.SupportMailer;
import ccc71.utils.android.BackgroundTask;
import ccc71.utils.android.PlatformCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.util.Date;

final class SupportReportTask extends BackgroundTask {
    /**
     * Mail being assembled: it opens the attachment writers, holds the body text in report, and
     * later receives the subject and recipient.
     */
    private final SupportMailer report;
    /**
     * Source of the kernel and Android up-times and boot timestamps written into the app info
     * attachment.
     */
    private final BootTime stats;
    private final LowMemoryKillerTuner memoryTweaks;
    private final ReadAheadTuner sdTweaks;
    private final Context context;
    final pmw_settings settings;
    private final IoSchedulerTuner ioTweaks;
    private final CpuManager cpuInfo;

    /**
     * Only stores references; nothing is queried until the task runs, so the report shows state at
     * run time.
     */
    SupportReportTask(final pmw_settings settings2, final SupportMailer newReport,
					 final Context newContext,
					 final BootTime newStats,
					 final CpuManager newCpuInfo,
					 final LowMemoryKillerTuner newMemoryTweaks,
					 final ReadAheadTuner newSdTweaks,
					 final IoSchedulerTuner newIoTweaks) {
		super();
        settings = settings2;
        report = newReport;
        context = newContext;
        stats = newStats;
        cpuInfo = newCpuInfo;
        memoryTweaks = newMemoryTweaks;
        sdTweaks = newSdTweaks;
        ioTweaks = newIoTweaks;
    }
    
	@Override
	protected final Object doInBackground(final Object ... arg0) {
		// writeReport always returns null, so onPostExecute receives null.
		return this.writeReport();
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		super.onPostExecute(result);
		report.subject = "Support Request - "+Build.MODEL;
		report.recipient = "system.support@vendor.example";
		// This runs after all four writers were closed in writeReport, so the attachments are
		// complete when they are made readable.
		report.makeAttachmentsReadable();
	}

	// Write failures are ignored so that the rest of the report is still produced
	private Void writeReport() {
        // All four attachments are opened up front. app_info.txt, held in buildpropFile, takes the
        // app and build lines, and the other three take CPU, process and mount data.
        final BufferedWriter cpuinfoFile = report.openWriter(PlatformCompat.getInstance().getDataDir(context)+"/cpu_info.txt");
        final BufferedWriter buildpropFile = report.openWriter(PlatformCompat.getInstance().getDataDir(context)+"/app_info.txt");
        final BufferedWriter procinfoFile = report.openWriter(PlatformCompat.getInstance().getDataDir(context)+"/process_info.txt");
        final BufferedWriter mountinfoFile = report.openWriter(PlatformCompat.getInstance().getDataDir(context)+"/mount_info.txt");

	    final String pkg_name = settings.getPackageName();
	    final PackageManager pkg_manager = settings.getPackageManager();

	    String appLine;
	    try {
	      // Flag 0 asks for basic package info, which holds versionName; if the lookup fails the
	      // line says version unknown and the report goes on.
	      final PackageInfo pkgInfo = pkg_manager.getPackageInfo(pkg_name, 0);
	      appLine = "App Package: "+pkg_name+", version: "+pkgInfo.versionName+"\r\n\r\n";
	    }
	    catch (final Exception e) {
	      appLine = "App Package: "+pkg_name+", version: unknown\r\n\r\n";
	    }
	    try {buildpropFile.write(appLine);} catch (final Exception e) {}

	    // This text goes into the mail body, not into an attachment.
	    report.report.append(
		    	"Could you please help me with the following issue(s) ("+pkg_name+"):\r\n"+
		    	"\r\n"+
		    	" Thanks."+
		    	"\r\n\r\n");
	    
    	try {buildpropFile.write("\r\n");} catch (final Exception e) {}
	    
    	try {buildpropFile.write("Rooted Phone: "+ShellCommand.suAvailable+"\r\n");} catch (final Exception e) {}

    	try {buildpropFile.write("\r\n");} catch (final Exception e) {}
	    
    	try {buildpropFile.write("ROM: "+Build.DISPLAY+"\r\n");} catch (final Exception e) {}
	    
    	// The os.name and os.version system properties give the kernel name and release string.
    	try {buildpropFile.write("Kernel: "+System.getProperty("os.name")+" "+System.getProperty("os.version")+"\r\n");} catch (final Exception e) {}
	    
    	try {buildpropFile.write("\r\n");} catch (final Exception e) {}
    	
    	// Up-times come in milliseconds and are cut to whole seconds before formatting; e.g. 90500
    	// ms becomes 90 s. The kernel figure is written first, then the Android one.
    	long kbu = stats.getKernelUptimeMs() / 1000;
    	long u = stats.getUptimeMs() / 1000;
    	try {buildpropFile.write("Up-time: "+Formatter.formatDurationSeconds(kbu)+" / "+Formatter.formatDurationSeconds(u)+"\r\n");} catch (final Exception e) {}
	    
    	// The same two variables are reused for the boot timestamps, which Date reads as epoch
    	// milliseconds and prints in the device locale's style.
    	kbu = stats.getKernelBootTime();
    	u = stats.getAndroidBootTime();
    	try {buildpropFile.write("Start-time: "+new Date(kbu).toLocaleString()+" / "+new Date(u).toLocaleString()+"\r\n");} catch (final Exception e) {}
    	
        try {cpuinfoFile.write("CPU information ("+Build.MODEL+" - "+Build.PRODUCT+" - "+Build.DEVICE+")\r\n");} catch (final Exception e) {}
        String strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
        // cpuCount is a static field of CpuManager, while onlineCpus comes from this instance,
        // e.g. "Number of CPUs:4 (online:2)".
        strMessage = "Number of CPUs:" + CpuManager.cpuCount + " (online:" + cpuInfo.onlineCpus + ")\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "Frequency supported: "+cpuInfo.isFreqSupported() + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "Temperature supported: "+cpuInfo.isTempSensorReady() + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
        // The sensor path and the contents of its parent directory are written only when the
        // sensor is ready.
        if (cpuInfo.isTempSensorReady()) {
            strMessage = " Temp file: "+cpuInfo.getTempSensorPath() + "\r\n";
            try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
            
            SupportMailer.writeDirectoryContents(cpuinfoFile, (new File(cpuInfo.getTempSensorPath())).getParent(), true);
        }

        strMessage = "TimeInStates supported: "+ CpuManager.hasCpuFreqStats() + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "Voltage supported: "+ cpuInfo.checkVoltageSupport() + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
              
        strMessage = "\r\nOC Deamon:\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        // Both overclock daemon lines come from static CpuManager fields, not from this instance.
        strMessage = "Available:" + CpuManager.virtuousPresent + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "Enabled:" + CpuManager.virtuousMode + "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "\r\nBoot Settings:\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        // Each boot line pairs the stored setting with " (boot-script)" when the matching init
        // script exists, e.g. "CPU settings: 2 (boot-script)".
        strMessage = "All CPU online: "+pmw_settings.getBootCpuOnlineMode(context)+(cpuInfo.hasAltInitScript()?" (boot-script)":"")+"\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "CPU settings: "+pmw_settings.getBootCpuMode(context)+(cpuInfo.hasInitScript()?" (boot-script)":"")+"\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "Memory-tweaks: "+pmw_settings.getBootAutoKillMode(context)+(memoryTweaks.scriptExists()?" (boot-script)":"")+"\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "SD-tweaks: "+pmw_settings.getBootSdMode(context)+(sdTweaks.scriptExists()?" (boot-script)":"")+"\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "IO-tweaks: "+pmw_settings.getBootSdMode(context)+(ioTweaks.scriptExists()?" (boot-script)":"")+"\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}

        strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}


        // Dumps the cpufreq stats folder, the cpu0 and cpu1 folders and the daemon folder, with a
        // blank line between each. The flag is true for the stats and daemon folders and false for
        // the two core folders.
        SupportMailer.writeDirectoryContents(cpuinfoFile, "/sys/devices/system/cpu/cpu0/cpufreq/stats", true);
        strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
        SupportMailer.writeDirectoryContents(cpuinfoFile, "/sys/devices/system/cpu/cpu0", false);
        strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
        SupportMailer.writeDirectoryContents(cpuinfoFile, "/sys/devices/system/cpu/cpu1", false);
        strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}
        SupportMailer.writeDirectoryContents(cpuinfoFile, "/system/etc/virtuous_oc", true);

        strMessage = "\r\n";
        try {cpuinfoFile.write(strMessage);} catch (final Exception e) {}


        // A fresh ProcessMonitor is refreshed here, off the UI thread, and each entry is written
        // as "name:pid (label)".
        final ProcessMonitor processList = new ProcessMonitor(context);
        processList.refreshFromProc(false, true);
        for (int i = 0, sz = processList.size(); i < sz; i++) {
	          final ProcessInfo info = processList.get(i);
	          strMessage = info.processName+":"+info.pid+" ("+info.label+")\r\n";
	          try {procinfoFile.write(strMessage);} catch (final Exception e) {}
        }
        
        // Each mount line gets a "mnt: " prefix; with an empty array the mount file stays empty.
        final String[] mounts = new MountList().getMounts();
        for (final String line : mounts) {
        	strMessage = "mnt: "+line+"\r\n";
            try {mountinfoFile.write(strMessage);} catch (final Exception e) {}
        }

        // Writers are closed only after every section is written, each in its own try so a failed
        // close does not skip the others; closing a BufferedWriter flushes the text still held in
        // its buffer.
        try {cpuinfoFile.close();} catch (final Exception e) {}
        try {buildpropFile.close();} catch (final Exception e) {}
        try {procinfoFile.close();} catch (final Exception e) {}
        try {mountinfoFile.close();} catch (final Exception e) {}
	    
        return null;
	}
}
