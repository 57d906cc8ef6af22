/*
 * Applies the saved boot-time tuning in the background, then stops the booter service. If boot
 * cannot be enabled, it stops at once. Otherwise it starts the recorder when that is enabled and
 * reads one ParameterSpec. It then applies the CPU settings, guarded by the protection flag file,
 * and runs the sysctl, auto-kill, booster, cache-cleaner and SD tuning steps, each gated by its
 * own boot mode setting. It finishes with the user-present check and the backup scheduler. The
 * flag checks call publishProgress, and onProgressUpdate turns that into a toast on the UI thread.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import ccc71.pmw.backup.AppBoosterScriptGenerator;
import ccc71.pmw.backup.CacheCleanerScript;
import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.pmw.backup.SysctlScriptGenerator;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.io.File;

final class BootTask extends BackgroundTask {
	final pmw_booter_service service;
	private final Context context;
	BootTask(pmw_booter_service pmw_booter_service1, Context context1) {
		service = pmw_booter_service1;
		context = context1;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		// When setBootEnabled returns false, none of the steps below run.
		if (!pmw_booter_service.setBootEnabled(context, true))
			pmw_booter_service.stopBooterService(context);
		else {
		SysctlScriptGenerator sysctlscriptgenerator = new SysctlScriptGenerator(context);
		CpuManager cpumanager = new CpuManager(context, true);
		LowMemoryKillerTuner lowmemorykillertuner = new LowMemoryKillerTuner();
		ReadAheadTuner readaheadtuner = new ReadAheadTuner();
		IoSchedulerTuner ioschedulertuner = new IoSchedulerTuner();
		AppBoosterScriptGenerator appboosterscriptgenerator = new AppBoosterScriptGenerator(
				context);
		CacheCleanerScript cachecleanerscript = new CacheCleanerScript(context);
		if (pmw_settings.isStartupEnabled(context))
			pmw_recorder_service.start(context);
		// This one spec feeds the governor, frequency, voltage, auto-kill tag, read-ahead level
		// and scheduler suffix steps below.
		ParameterSpec parameterspec = pmw_settings.getParamSpec(context);
		cpumanager.loadCpuData();
		// loadCpuData must come first. Boot CPU mode 1 applies the current script here and then
		// also takes the protection-flag branch below, while mode 2 only inspects the flags.
		if (pmw_settings.getBootCpuMode(context) == 1)
			cpumanager.applyCurrentScript(true);
		int i = pmw_settings.getBootCpuMode(context);
		if (i == 1) {
			// the flag file is written before applying, so a reboot during a bad setting skips it next time
			if (!(new File(CpuManager.protectionFlagPath)).exists()) {
				// The script remounts /system read-write, writes and chmods the flag file, then
				// remounts it read-only.
				String s = "echo applied > " +
						CpuManager.protectionFlagPath + "\n";
				StringBuilder stringbuilder = (new StringBuilder(
						"chmod 777 ")).append(CpuManager.protectionFlagPath)
						.append("\n");
				String s8 = "mount -o remount,rw /dev/block/mtdblock3 /system\n".concat(s)
						.concat(stringbuilder.toString())
						.concat("mount -o remount,ro /dev/block/mtdblock3 /system\n");
				ShellCommand shellcommand = new ShellCommand(
						s8, null, true, null, false, true);
				boolean flag;
				// The governor and the frequency limits are applied only when kind is set, major
				// and minor are both nonzero, and virtuousMode is off.
				if (parameterspec.kind != null && parameterspec.major != 0
						&& parameterspec.minor != 0)
					flag = true;
				else
					flag = false;
				if (flag && !CpuManager.virtuousMode) {
					CpuManager.applyGovernor(parameterspec.kind);
					CpuManager.applyMinFreq(parameterspec.major);
					CpuManager.applyMaxFreq(parameterspec.minor);
					// Extra tuning exists only for the ondemand, interactive and conservative
					// governors. Any other kind gets just the governor and the limits.
					if (parameterspec.kind.equals("ondemand")) {
						CpuManager.applyOndemandTuning(pmw_settings
								.getWakeMaxFreq(context), pmw_settings
								.getWakeMinFreq(context),
								pmw_settings
										.getSleepMaxFreq(context));
					} else if (parameterspec.kind.equals("interactive")) {
						CpuManager.applyInteractiveTuning(pmw_settings
								.getWakeMaxFreq(context),
								pmw_settings
										.getSleepMinFreq(context));
					} else if (parameterspec.kind.equals("conservative")) {
						CpuManager.applyConservativeTuning(pmw_settings
								.getWakeMaxFreq(context), pmw_settings
								.getSleepGovernor(context),
								pmw_settings
										.getVoltageSetting(context));
					}
				}
				boolean flag1;
				// The voltage table is applied only when one is saved and the CPU reports voltage
				// control.
				if (parameterspec.table != null
						&& CpuManager.isVoltageControlSupported())
					flag1 = true;
				else
					flag1 = false;
				if (flag1)
					cpumanager.applyVoltageTable(parameterspec.table);
				// Waits 10 seconds with the new settings in place before deleteTempFiles is
				// called.
				SystemClock.sleep(10000L);
			} else
				publishProgress(new Void[0]);
			pmw_booter_service.deleteTempFiles();
		} else if (i == 2) {
			// Mode 2 applies nothing. It only reports protection when both the protection file and
			// the failed flag file exist.
			if ((new File(CpuManager.protectionFlagPath)).exists()
					&& (new File(CpuManager.failedFlagPath)).exists())
				publishProgress(new Void[0]);
			pmw_booter_service.deleteTempFiles();
		}
		// Each remaining step runs only when its own boot mode setting equals 1.
		if (pmw_settings.getBootSysctlMode(context) == 1)
			sysctlscriptgenerator.runScript(null);
		boolean flag2;
		// Auto-kill also needs a non-empty tag from the spec.
		if (pmw_settings.getBootAutoKillMode(context) == 1 && parameterspec.tag != null
				&& parameterspec.tag.length() != 0)
			flag2 = true;
		else
			flag2 = false;
		if (flag2)
			lowmemorykillertuner.runScript(parameterspec.tag, null);
		if (pmw_settings.getBootBoostMode(context) == 1)
			appboosterscriptgenerator.runScript(null);
		if (pmw_settings.getBootCacheCleanerMode(context) == 1)
			cachecleanerscript.runScript(null);
		if (pmw_settings.getBootSdMode(context) == 1) {
			boolean flag6;
			// A nonzero level triggers read-ahead tuning, and a separate non-null suffix triggers
			// I/O scheduler tuning.
			if (parameterspec.level != 0)
				flag6 = true;
			else
				flag6 = false;
			if (flag6) {
				// wait up to 60 seconds for the block devices to become available
				if (!readaheadtuner.supported) {
					// i4 counts down from 60 and isSupported is checked before each sleep. That
					// gives 61 checks and 60 one-second sleeps, so at most about 60 seconds.
					// runScript is still called if support never appears.
					int i4 = 60;
					do {
						if (readaheadtuner.isSupported())
							break;
						int i5 = i4 - 1;
						if (i4 <= 0)
							break;
						SystemClock.sleep(1000L);
						i4 = i5;
					} while (true);
				}
				readaheadtuner.runScript(Integer
						.valueOf(parameterspec.level), null);
			}
			boolean flag7;
			if (parameterspec.suffix != null)
				flag7 = true;
			else
				flag7 = false;
			if (flag7) {
				// The same bounded wait as the read-ahead tuner, for the I/O scheduler.
				if (!ioschedulertuner.supported) {
					int i2 = 60;
					do {
						if (ioschedulertuner.isSupported())
							break;
						int i3 = i2 - 1;
						if (i2 <= 0)
							break;
						SystemClock.sleep(1000L);
						i2 = i3;
					} while (true);
				}
				ioschedulertuner.runScript(parameterspec.suffix, null);
			}
		}
		// If applyUserPresent returns false, pmw_service is stopped. Otherwise the backup
		// scheduler is registered and the su shell is closed.
		boolean flag3 = pmw_user_present_service.applyUserPresent(context, false);
		if (!flag3)
			pmw_service.stop(context);
		else {
			pmw_backup_scheduler.register(context);
			ShellCommand.closeSuShell();
		}
		Log.i("process_monitor_widget", "Booter terminated!");
		// Reached on the enabled path after every step, so the booter always stops itself.
		pmw_booter_service.stopBooterService(context);
		}
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object aobj[]) {
		// Runs on the UI thread for each publishProgress call above and shows a short toast, since
		// duration 0 is the short length.
		super.onProgressUpdate(aobj);
		Toast.makeText(
				context,
				context.getString(StringIds.bootProtectionTriggered),
				0).show();
	}
}
