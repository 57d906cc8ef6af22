/*
 * Checks, without any screen, the rules that the monitor's jobs depend on: how a ProcessMonitor
 * list orders processes under each sort mode, which running apps the auto-kill service picks, and
 * how low-memory-killer adj levels are named. process builds entries by hand and order reads a
 * list back as its joined labels. running lists an app with the activity manager and installs a
 * package for it only when flags is zero or more, so -1 gives a process with no package.
 */
package ccc71.pmw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;

/** The rules that the monitor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {
	@Rule
	public final AppState fresh = new AppState();

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ProcessMonitor.loadSettings(app);
	}

	private static ProcessInfo process(String label, long load, long cpu, long start, int memory) {
		ProcessInfo p = new ProcessInfo();
		// The label doubles as the process name, so name sort and order() both see it.
		p.processName = p.label = label;
		p.cpuTimeDelta = load;
		p.cpuTime = cpu;
		p.startTime = start;
		p.memory = memory;
		return p;
	}

	private static String order(ProcessMonitor list) {
		StringBuilder s = new StringBuilder();
		// Labels are joined in iteration order, for example "ACB".
		for (ProcessInfo p : list)
			s.append(p.label);
		return s.toString();
	}

	@Test
	public void eachSortModeOrdersByItsColumn() {
		BootTime boot = new BootTime();
		// The start times below are set against the kernel uptime from this BootTime, the same
		// source the duration and uptime sorts are given.
		long now = boot.getKernelUptimeMs();
		ProcessMonitor list = new ProcessMonitor(app);
		// A: most recent load, started last; B: most CPU time, most memory; C: oldest, busiest on average
		list.add(process("A", 300, 100, now - 1000, 2000));
		list.add(process("C", 200, 50, now - 100000, 1000));
		list.add(process("B", 100, 900, now - 5000, 3000));
		list.setSortMode(1); // load and CPU
		assertEquals("ACB", order(list));
		list.setSortMode(8); // speed: total CPU time
		assertEquals("BAC", order(list));
		// B 900/5000 = 0.18, A 100/1000 = 0.1, C 50/100000 = 0.0005, which gives BAC.
		list.setSortModeAndSource(32, boot); // duration: CPU time over uptime
		assertEquals("BAC", order(list));
		list.setSortModeAndSource(16, boot); // uptime: oldest first
		assertEquals("CBA", order(list));
		list.setSortMode(64); // memory
		// Memory: B 3000, then A 2000, then C 1000.
		assertEquals("BAC", order(list));
		list.setSortMode(128); // name
		assertEquals("ABC", order(list));
	}

	private void running(List<RunningAppProcessInfo> list, String pkg, int pid, int importance, int flags) {
		// A negative flags value skips installing the package, so the process has no package info.
		if (flags >= 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			info.applicationInfo.flags = flags;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		RunningAppProcessInfo p = new RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		p.importance = importance;
		list.add(p);
	}

	@Test
	public void killAllSparesForegroundExcludedSystemAndKernelProcesses() {
		List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
		int background = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// These pids belong to no started process; only the activity manager's list holds them.
		running(list, "com.example.front", 999901, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 0);
		running(list, "com.example.excluded", 999902, background, 0);
		running(list, "com.example.system", 999903, background, ApplicationInfo.FLAG_SYSTEM);
		running(list, "kernel_daemon", 999904, background, -1);
		running(list, "com.example.idle", 999905, background, 0);
		shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(list);
		ProcessInfo excluded = new ProcessInfo();
		excluded.processName = "com.example.excluded";
		// The exclusion is made by process name through a throwaway ProcessMonitor, and isExcluded
		// reads it back statically.
		new ProcessMonitor(app).excludeProcess(excluded);

		// Front is foreground, excluded is excluded, system carries FLAG_SYSTEM and kernel_daemon
		// has no package, so only idle remains to kill.
		ArrayList killed = at_auto_kill_service.findProcessesToKill(app);
		assertEquals(1, killed.size());
		assertEquals("com.example.idle", ((ProcessInfo) killed.get(0)).processName);
		// The packageless process is found in the excluded list after the search.
		assertTrue(ProcessMonitor.isExcluded("kernel_daemon"));
	}

	@Test
	public void oomLevelNamesFollowTheKernelsAdjLevels() {
		// the stand-in phone's /sys/module/lowmemorykiller/parameters/adj is 0,1,2,4,9,15
		new LowMemoryKillerTuner();
		assertEquals(Arrays.asList("Foreground", "Visible", "Secondary", "Hidden", "Content providers", "Empty"),
				Arrays.asList(LowMemoryKillerTuner.getLevelName(app, 0), LowMemoryKillerTuner.getLevelName(app, 1),
						LowMemoryKillerTuner.getLevelName(app, 2), LowMemoryKillerTuner.getLevelName(app, 4),
						LowMemoryKillerTuner.getLevelName(app, 9), LowMemoryKillerTuner.getLevelName(app, 15)));
		// 16 matches no adj level, so no name is returned.
		assertNull(LowMemoryKillerTuner.getLevelName(app, 16));
	}
}
