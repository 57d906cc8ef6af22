/*
 * Runs the app's process and root jobs against real processes and files under Robolectric. The
 * first test starts a sleep process, has ProcessMonitor find it by pid after reading proc, and
 * kills it through the monitor. The second test checks that a root ShellCommand returns non-ASCII
 * output intact. The third test compares the minfree value read by LowMemoryKillerTuner with the
 * file in the test tree, and expects 4 CPUs.
 */
package ccc71.pmw.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.lib.AppState;

/** Root jobs reach the stand-in phone (stubs/device), never this machine. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	@Test
	public void processStartedOnThePhoneIsListedAndKilled() throws Exception {
		// Sleeping 300 seconds keeps the process alive long enough that only the kill can end it
		// within the 30-second wait below.
		Process sleep = new ProcessBuilder("sleep", "300").start();
		String pid = String.valueOf(sleep.pid());
		ProcessMonitor monitor = new ProcessMonitor(RuntimeEnvironment.getApplication());
		monitor.refreshFromProc(true, true);
		ProcessInfo info = monitor.findByPid((int) sleep.pid());
		assertEquals("sleep", info.processName);
		monitor.killProcess(info);
		// waitFor is true only if the process exited within 30 seconds; after that its pid must be
		// gone.
		assertTrue(sleep.waitFor(30, TimeUnit.SECONDS));
		assertFalse(ProcessMonitor.pidExists(pid));
	}

	@Test
	public void rootShellGetsTheCommandsCharactersWhole() throws Exception {
		// The output prints as a one-element list, so "[héllo]" means one line with the é intact.
		assertEquals("[héllo]", new ShellCommand("echo héllo", null, true, null, true, true).getOutput().toString());
	}

	@Test
	public void kernelValuesAreTheStandIns() throws Exception {
		// Read relative to the working directory, trimmed so a trailing newline does not break the
		// comparison.
		String minfree = new String(Files.readAllBytes(Paths.get("stubs/device/root/sys/module/lowmemorykiller/parameters/minfree"))).trim();
		assertTrue(LowMemoryKillerTuner.isSupported());
		assertEquals(minfree, LowMemoryKillerTuner.readMinfree());
		assertEquals(4, CpuManager.detectCpuCount());
	}
}
