/*
 * Runs the backup package's script jobs against the device files and reads each step's result from
 * the what codes posted to a main-looper handler; the tests expect 0 for each completed step. The
 * AppState rule restores the device files and the statics before each test, so packages.xml and
 * the script folders start as stubs/device/root holds them.
 */
package ccc71.pmw.backup;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.lib.AppState;

/** The package engine's scripts on the stand-in phone: init.d boot scripts and the packages.xml edit. */
@RunWith(RobolectricTestRunner.class)
public class BackupsEngineTest {
	@Rule
	public final AppState fresh = new AppState();

	@Test
	public void initScriptsAreWrittenRunAndRemoved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// tools waits until the bundled cp is executable, so no copy task starts before it exists.
		tools("cp");
		List<Integer> replies = new ArrayList<>();
		// One handler serves every job; each reply's what is appended to the list, and each check
		// removes it again so the next wait starts from an empty list.
		Handler handler = replies(replies);
		BackupJob[] jobs = {new AppBoosterScriptGenerator(context), new CacheCleanerScript(context), new SysctlScriptGenerator(context)};
		for (BackupJob job : jobs) {
			File script = new File(job.label);
			job.runCopyTask(handler);
			// waitFor runs the main looper, which is what delivers the handler's message; without
			// it the list would never grow.
			waitFor(() -> replies.size() == 1);
			assertEquals(Integer.valueOf(0), replies.remove(0));
			assertTrue(read(script).startsWith("#!/system/bin/sh\n"));
			job.runRemoveTask(handler);
			waitFor(() -> replies.size() == 1);
			assertEquals(Integer.valueOf(0), replies.remove(0));
			assertFalse(script.exists());
		}
		// running the cache cleaner removes the stale dalvik-cache files
		new ProcessBuilder("sh", "-c", "touch /data/dalvik-cache/stale.apk").start().waitFor();
		jobs[1].runScript(null);
		assertFalse(new File("/data/dalvik-cache/stale.apk").exists());

		ScriptRunner[] runners = {new ReadAheadTuner(), new IoSchedulerTuner(), new LowMemoryKillerTuner()};
		// Matched to the runners by index: 512 for read-ahead, "noop" for the scheduler and the
		// current minfree line, each of which must then appear in its script's text.
		Object[] values = {Integer.valueOf(512), "noop", LowMemoryKillerTuner.readMinfree()};
		for (int i = 0; i < runners.length; i++) {
			File script = new File(runners[i].filePath);
			runners[i].writeParamScript(context, values[i], handler);
			waitFor(() -> replies.size() == 1);
			assertTrue(runners[i].scriptExists());
			assertTrue(read(script).contains(String.valueOf(values[i])));
			// The order of the redirections sends stderr to the captured pipe before stdout goes
			// to /dev/null, so only error output is returned.
			assertEquals("", exec("sh " + script + " 2>&1 >/dev/null")); // the boot script runs without a shell error
			// The write's reply is not checked; clearing it leaves the removal's reply alone at
			// index 0.
			replies.clear();
			runners[i].removeScript(handler);
			waitFor(() -> replies.size() == 1);
			assertEquals(Integer.valueOf(0), replies.remove(0));
			assertFalse(script.exists());
		}
	}

	@Test
	public void packagesXmlEditReenablesOnlyThatPackage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before the task runs because the failure case reads its string from this activity.
		PackageOps.currentActivity = activity;
		tools("cp");
		String before = read(new File("/data/system/packages.xml"));
		assertTrue(before.contains("version=\"3\" enabled=\"3\""));
		ApplicationInfo game = new ApplicationInfo();
		game.packageName = "com.example.game";
		List<Integer> replies = new ArrayList<>();
		ScriptParams request = new ScriptParams(AppOperation.OP_UNFREEZE, game, game.packageName, null, replies(replies));
		new PackagesXmlEditTask(new EnableHandler(), request).execute();
		waitFor(() -> replies.size() == 1);
		assertTrue(request.enabled);
		// Only that attribute may change; the rest of the file must match byte for byte.
		assertEquals(before.replace("version=\"3\" enabled=\"3\"", "version=\"3\" enabled=\"1\""), read(new File("/data/system/packages.xml")));

		// a package that is not disabled is left alone and reported as a failure
		request = new ScriptParams(AppOperation.OP_UNFREEZE, game, game.packageName, null, replies(replies));
		new PackagesXmlEditTask(new EnableHandler(), request).execute();
		// The first reply is kept, so the second run is awaited at two.
		waitFor(() -> replies.size() == 2);
		assertFalse(request.enabled);
		assertEquals(activity.getString(ccc71.pmw.lib.ResourceIds.unfreeze_failed), ShadowToast.getTextOfLatestToast());
		PackageOps.unfreezePackage(activity, "com.example.removed", null, replies(replies)); // no longer installed: nothing to do
		// Still two: the package that is no longer installed posts nothing.
		assertEquals(2, replies.size());
	}

	static Handler replies(final List<Integer> replies) {
		// Bound to the main looper, so its messages arrive only while waitFor runs that looper.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.what);
			}
		};
	}
}
