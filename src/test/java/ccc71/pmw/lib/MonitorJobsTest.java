/*
 * Drives the process monitor and its details screen through Robolectric the way a user would,
 * pressing buttons, rows and menu items and checking what each screen shows and what each action
 * leaves behind. Each test starts real shell processes with startApp, which also installs a
 * matching package and lists the process as a running app, so the monitor can tie each pid to an
 * app. The screens refresh on timed messages, so waitUntil moves the main looper's clock on in
 * half-second steps until a condition holds. Process rows use the pid as their view id, which row
 * and rowIndex rely on. tearDown closes the monitor opened through openMonitor and kills every
 * process in started.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.Formatter;

/** The process monitor's jobs, started as a user starts them, on the stand-in phone. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {
	/**
	 * JUnit applies this rule around every test; the file also calls the rule class's static
	 * helpers, such as waitFor, sh, text and read.
	 */
	@Rule
	public final AppState fresh = new AppState();

	private Application app;
	/**
	 * Records every shell process a test starts, so tearDown can kill it even when an assertion
	 * fails partway through.
	 */
	private final List<Process> started = new ArrayList<Process>();
	/**
	 * This list grows across startApp calls because setProcesses replaces the activity manager's
	 * whole list. Passing the full list each time keeps earlier apps listed beside the new one.
	 */
	private final List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
	/**
	 * Only openMonitor sets this, so tearDown closes only the last monitor a test opened. It stays
	 * null in tests that never open one.
	 */
	private ActivityController<pmw_monitor> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The ProcessMonitor settings are loaded from this application before any screen or static
		// check such as isExcluded runs.
		ProcessMonitor.loadSettings(app);
	}

	@After
	public void tearDown() {
		// Moves the monitor through the rest of its lifecycle, so its timed work does not run on
		// into the next test.
		if (controller != null)
			controller.pause().stop().destroy();
		// Processes a test has already killed or waited for are in the list too; destroyForcibly
		// has no effect on a process that has already ended.
		for (Process p : started)
			p.destroyForcibly();
	}

	/**
	 * The default command sleeps for 300 seconds, so the process outlives any wait in a test.
	 * tearDown ends it sooner.
	 */
	private Process startApp(String pkg, String label, int importance) throws Exception {
		return startApp(pkg, label, importance, "sleep 300");
	}

	/** Starts a process on the stand-in phone and lists it as the running app pkg. */
	private Process startApp(String pkg, String label, int importance, String command) throws Exception {
		// exec makes the command replace the shell, so p.pid() is the pid of the command itself
		// and not of a wrapping sh. That pid is the one the monitor and the row lookups use.
		Process p = new ProcessBuilder("sh", "-c", "exec " + command).start();
		started.add(p);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Both source paths name an apk built from the package name, for example
		// /data/app/com.example.notes-1.apk for the notes app.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "-1.apk";
		shadowOf(app.getPackageManager()).installPackage(info);
		// Process.pid() is a long. The cast gives the int pid that RunningAppProcessInfo takes and
		// that row() uses as a view id.
		RunningAppProcessInfo proc = new RunningAppProcessInfo(pkg, (int) p.pid(), new String[] { pkg });
		proc.importance = importance;
		running.add(proc);
		// The whole accumulated list is set again, so every app started so far in this test stays
		// running in the activity manager's eyes.
		shadowOf((ActivityManager) app.getSystemService("activity")).setProcesses(running);
		return p;
	}

	/** Waits while the main looper's clock runs on, so that the screens' timed refreshes come round. */
	private static void waitUntil(BooleanSupplier done) {
		// Each time waitFor evaluates this supplier, 500 ms of looper time passes first and any
		// messages due in that time run, so timed refreshes happen between checks of the
		// condition.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return done.getAsBoolean();
		});
	}

	private pmw_monitor openMonitor(Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views exist before the test reads them.
		controller = Robolectric.buildActivity(pmw_monitor.class, intent).setup();
		return controller.get();
	}

	private static TableRow row(pmw_monitor monitor, Process p) {
		// A row is found by using the process's pid as its view id. The result is null while the
		// monitor does not list that process.
		return (TableRow) ((TableLayout) monitor.findViewById(LayoutIds.process_table)).findViewById((int) p.pid());
	}

	private static int rowIndex(pmw_monitor monitor, Process p) {
		TableLayout table = (TableLayout) monitor.findViewById(LayoutIds.process_table);
		// indexOfChild returns -1 when the row is absent, so a missing row would compare as coming
		// first.
		return table.indexOfChild(row(monitor, p));
	}

	/**
	 * Clicks a bar and reads the tweaks screen it started. The result is the tweak_id extra as
	 * text, or "-1" when the intent carries none.
	 */
	private String nextTweakTab(Activity a, int viewId) {
		a.findViewById(viewId).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".pmw_tweaks", next.getComponent().getClassName());
		return String.valueOf(next.getIntExtra("ccc71.pmw.tweak_id", -1));
	}

	@Test
	public void monitorOpensFromMenuAndShortcutListsProcessesAndBarsOpenTweaks() throws Exception {
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		main.findViewById(ViewIds.monitorButton).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The main menu's intent is resolved through the package manager, so this checks which
		// activity it reaches and not how the intent names its target.
		assertEquals(pmw_monitor.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		// Only create runs here. For ACTION_CREATE_SHORTCUT the activity answers with a result
		// intent that carries the shortcut intent and its name.
		Activity shortcut = Robolectric.buildActivity(pmw_monitor.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals(pmw_monitor.class.getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals("Process monitor", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// StatFs is Robolectric's: these are the free-space figures it reports for /data and the SD card
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 3000, 3000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 100 MiB free is expected on screen as formatSize(100 * 1024), so the screen works in
		// kilobytes.
		memory.availMem = 100 * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService("activity")).setMemoryInfo(memory);
		// Notes is started and listed before the monitor opens.
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);

		pmw_monitor monitor = openMonitor(open);
		// The row appears only after the monitor has refreshed at least once with notes in the
		// running list.
		waitUntil(() -> row(monitor, notes) != null);
		TableRow row = row(monitor, notes);
		assertNotNull(((android.widget.ImageView) row.getChildAt(0)).getDrawable());
		assertEquals("Notes", ((TextView) row.getChildAt(1)).getText().toString());
		// This reads the same ProcessInfo the screen used, through the static processMonitor, so
		// the expected text matches whatever delta was measured.
		ProcessInfo info = pmw_monitor.processMonitor.findByPid((int) notes.pid());
		// Column 2 shows cpuTimeDelta in seconds. A delta of 1500 would read as
		// Formatter.formatSeconds(1.5f).
		assertEquals(Formatter.formatSeconds(info.cpuTimeDelta / 1000.0f), ((TextView) row.getChildAt(2)).getText().toString());

		// data: 4 KB blocks, 750 used and 250 free; SD: 1000 used and 3000 free
		assertEquals(Formatter.formatSizeDecimal(3000), text(monitor, LayoutIds.data_used));
		assertEquals(Formatter.formatSizeDecimal(1000), text(monitor, LayoutIds.data_free));
		assertEquals(Formatter.formatSize(4000), text(monitor, LayoutIds.sd_used));
		// Each block counts as 4 KB: the SD card's 3000 free blocks give 12000 and its 1000 used
		// blocks give 4000. The data figures go through formatSizeDecimal, the SD figures through
		// formatSize.
		assertEquals(Formatter.formatSize(12000), text(monitor, LayoutIds.sd_free));
		assertEquals(Formatter.formatSize(100 * 1024), text(monitor, LayoutIds.ram_free));
		// There is one frequency bar per core, four in all.
		assertEquals(4, ((android.view.ViewGroup) monitor.findViewById(LayoutIds.cpu_freq_holder)).getChildCount());

		// The CPU, RAM, data and SD bars each start pmw_tweaks. Data and SD open the same tab, id
		// 6.
		assertEquals("3", nextTweakTab(monitor, LayoutIds.cpu_freq_layout));
		assertEquals("7", nextTweakTab(monitor, LayoutIds.ram_layout));
		assertEquals("6", nextTweakTab(monitor, LayoutIds.data_layout));
		assertEquals("6", nextTweakTab(monitor, LayoutIds.sd_layout));
	}
	@Test
	public void cpuBarsShowEachCoresOwnFrequency() {
		// The values are kHz figures for scaling_cur_freq. The loop writes only cores 0 to 2, but
		// the assertions check all four bars against this array.
		int[] freqs = { 1512000, 384000, 1188000, 1026000 };
		for (int core = 0; core < 3; core++)
			sh("echo " + freqs[core] + " > /sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq");
		pmw_monitor monitor = openMonitor(new Intent(app, pmw_monitor.class));
		android.view.ViewGroup bars = (android.view.ViewGroup) monitor.findViewById(LayoutIds.cpu_freq_holder);
		for (int pass = 0; pass < 2; pass++) { // core 0 is read again within its refresh interval
			// updateLoadBars is called directly, so the test does not wait for the timer.
			monitor.updateLoadBars();
			for (int core = 0; core < 4; core++) {
				android.view.ViewGroup bar = (android.view.ViewGroup) bars.getChildAt(core);
				String used = ((TextView) bar.getChildAt(0)).getText().toString(), free = ((TextView) bar.getChildAt(1)).getText().toString();
				// A bar splits its text between a used view and a free view. The formatted
				// frequency may sit in either half, with "." in the other, so both joined orders
				// are accepted.
				assertTrue(core + ": " + used + " | " + free, (used + free).equals(Formatter.formatFrequency(freqs[core]) + ".")
						|| (used + free).equals("." + Formatter.formatFrequency(freqs[core])));
			}
		}
	}

	@Test
	public void sortModesResortTheListAndRelabelTheButton() throws Exception {
		// Notes keeps about 4 MB of x characters in a shell variable, so it uses more memory than
		// Game. Memory sort therefore puts it first, while name sort puts Game first.
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND,
				"bash -c 'a=$(head -c 4000000 /dev/zero | tr \\\\0 x); while :; do sleep 1; done'");
		Process game = startApp("com.example.game", "Game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		pmw_monitor monitor = openMonitor(new Intent());
		waitUntil(() -> row(monitor, notes) != null && row(monitor, game) != null);
		Button sort = (Button) monitor.findViewById(LayoutIds.button_sort);
		// Each row holds a menu item id, the label the sort button should then show, and the value
		// pmw_settings.getIconStyle should then return.
		int[][] modes = { { LayoutIds.menu_sort_name, ResourceIds.text_sort_name, 5 }, { LayoutIds.menu_sort_memory, ResourceIds.text_sort_memory, 4 },
				{ LayoutIds.menu_sort_cpu, ResourceIds.text_sort_cpu, 6 }, { LayoutIds.menu_sort_speed, ResourceIds.text_sort_speed, 1 },
				{ LayoutIds.menu_sort_duration, ResourceIds.text_sort_duration, 2 }, { LayoutIds.menu_sort_uptime, ResourceIds.text_sort_uptime, 3 },
				{ LayoutIds.menu_sort_load, ResourceIds.text_sort_load, 0 } };
		for (int[] mode : modes) {
			// The sort button is clicked before the item is picked, as a user opens the menu
			// before choosing.
			sort.performClick();
			// onContextItemSelected must report that it handled the item.
			assertTrue(monitor.onContextItemSelected(new RoboMenuItem(mode[0])));
			assertEquals(app.getString(mode[1]), sort.getText().toString());
			assertEquals(mode[2], pmw_settings.getIconStyle(app));
			// Under name sort, Game comes alphabetically before Notes.
			if (mode[2] == 5)
				assertTrue(rowIndex(monitor, game) < rowIndex(monitor, notes));
			if (mode[2] == 4) {
				assertTrue(rowIndex(monitor, notes) < rowIndex(monitor, game));
				ProcessInfo info = pmw_monitor.processMonitor.findByPid((int) notes.pid());
				// Under memory sort, column 2 switches from CPU time to the process's memory,
				// formatted with formatSizeDecimal.
				assertEquals(Formatter.formatSizeDecimal(info.memory), ((TextView) row(monitor, notes).getChildAt(2)).getText().toString());
			}
		}
	}

	@Test
	public void killOneProcessAndKillAllSparingForegroundAndExcluded() throws Exception {
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		Process game = startApp("com.example.game", "Game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		Process browser = startApp("com.android.browser", "Browser", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// Front is the only app of foreground importance; the other three are background apps that
		// kill-all may target.
		Process front = startApp("com.example.front", "Front", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		pmw_monitor monitor = openMonitor(new Intent());
		// The test waits for both rows it will press. Game and Front need no row, because kill-all
		// works without one.
		waitUntil(() -> row(monitor, notes) != null && row(monitor, browser) != null);

		// Column 3 acts on its process. A click kills it, which shows as the shell process exiting
		// within 30 seconds.
		row(monitor, notes).getChildAt(3).performClick();
		assertTrue(notes.waitFor(30, TimeUnit.SECONDS));

		// A long press on the same column excludes the package instead of killing it.
		row(monitor, browser).getChildAt(3).performLongClick();
		assertTrue(ProcessMonitor.isExcluded("com.android.browser"));
		// Kill-all must end Game but leave the excluded Browser and the foreground Front running.
		monitor.findViewById(LayoutIds.button_kill).performClick();
		assertTrue(game.waitFor(30, TimeUnit.SECONDS));
		assertTrue(browser.isAlive());
		assertTrue(front.isAlive());
	}

	@Test
	public void excludeIncludeAndTheShowExcludedHiddenTotalToggles() throws Exception {
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// A bare sleep is not in the running-app list and has no package, so the monitor leaves it
		// out until show-hidden is on.
		Process kernel = new ProcessBuilder("sleep", "301").start();
		started.add(kernel);
		pmw_monitor monitor = openMonitor(new Intent());
		waitUntil(() -> row(monitor, notes) != null);
		assertTrue(row(monitor, kernel) == null);

		// A long press on column 3 adds the package to the excluded list.
		row(monitor, notes).getChildAt(3).performLongClick();
		assertTrue(ProcessMonitor.isExcluded("com.example.notes"));
		View excluded = monitor.findViewById(LayoutIds.button_show_excluded);
		// The show-excluded button turns on the preference read by isMainSwitchEnabled. While it
		// is on, the excluded row stays listed.
		excluded.performClick();
		assertTrue(pmw_settings.isMainSwitchEnabled(app));
		assertNotNull(row(monitor, notes));
		// A second click turns it off, and the excluded row leaves the table at once.
		excluded.performClick();
		assertFalse(pmw_settings.isMainSwitchEnabled(app));
		assertTrue(row(monitor, notes) == null);
		// the row is gone while excluded; a long press on the shown row includes it again
		excluded.performClick();
		row(monitor, notes).getChildAt(3).performLongClick();
		assertFalse(ProcessMonitor.isExcluded("com.example.notes"));

		// Show-hidden turns on the preference read by isSecondarySwitchEnabled. After the next
		// refreshes the packageless sleep gets a row labelled with its command name.
		monitor.findViewById(LayoutIds.button_show_hidden).performClick();
		assertTrue(pmw_settings.isSecondarySwitchEnabled(app));
		waitUntil(() -> row(monitor, kernel) != null);
		assertEquals("sleep", ((TextView) row(monitor, kernel).getChildAt(1)).getText().toString());

		// The total button flips whatever the current value is, so the value is read first. The
		// stored preference and the monitor's showTotal field must change together.
		boolean total = pmw_settings.isCacheEnabled(app);
		monitor.findViewById(LayoutIds.button_show_total).performClick();
		assertEquals(!total, pmw_settings.isCacheEnabled(app));
		assertEquals(!total, monitor.showTotal);
	}

	@Test
	public void recordedGraphsShowWithZoomAndOpacity() throws Exception {
		// With the recorder registered, the monitor shows its graph. The finally block unregisters
		// it even when an assertion fails.
		pmw_recorder.register(app);
		try {
			pmw_monitor monitor = openMonitor(new Intent());
			assertEquals(View.VISIBLE, monitor.findViewById(LayoutIds.graph_layout).getVisibility());
			assertTrue(text(monitor, LayoutIds.graph_title).startsWith(app.getString(ResourceIds.text_graph_title)));
			// zoom_3 stores 3.0 as the font scale. A value set through the graph view's listener,
			// 2.5 here, is stored the same way.
			assertTrue(monitor.onContextItemSelected(new RoboMenuItem(LayoutIds.menu_zoom_3)));
			assertEquals(3.0f, pmw_settings.getFontScale(app), 0);
			monitor.graphView.getListener().setFloatValue(monitor.graphView, 2.5f);
			assertEquals(2.5f, pmw_settings.getFontScale(app), 0);

			Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
			// The process list is refreshed directly, so it knows the new pid before the details
			// screen looks it up.
			pmw_monitor.getProcessList(app).refreshProcesses(false, true, false);
			pmw_process details = openDetails(new Intent().putExtra("ccc71.pmw.pid", String.valueOf(notes.pid())));
			assertEquals(View.VISIBLE, details.findViewById(ViewIds.multiGraphView).getVisibility());
			// The details screen's zoom item stores 2.0 in the same font-scale setting as the
			// monitor.
			assertTrue(details.onContextItemSelected(new RoboMenuItem(ViewIds.zoom_x2)));
			assertEquals(2.0f, pmw_settings.getFontScale(app), 0);
			assertTrue(text(details, ViewIds.graph_title).startsWith(app.getString(StringIds.graph_current)));
		} finally {
			pmw_recorder.unregister();
		}
	}

	private pmw_process openDetails(Intent intent) throws Exception {
		// The details screen takes either a pid extra or a packagename extra; the tests below use
		// both.
		pmw_process details = Robolectric.buildActivity(pmw_process.class, intent).setup().get();
		// && binds tighter than ||, so the wait ends either when the process is loaded and the
		// buttons show, or when the screen finishes itself. A test can then check isFinishing
		// instead of waiting forever.
		waitUntil(() -> details.processInfo != null && details.findViewById(ViewIds.root_buttons).getVisibility() == View.VISIBLE
				|| details.isFinishing());
		return details;
	}

	@Test
	public void rowOpensDetailsThatRefreshEverySecondAndCloseWhenTheProcessDies() throws Exception {
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// An oom_adj of 15, the last of the kernel's adj levels, is expected to be shown as the
		// empty level.
		java.nio.file.Files.write(java.nio.file.Paths.get("/proc/" + notes.pid() + "/oom_adj"), "15".getBytes());
		pmw_monitor monitor = openMonitor(new Intent());
		waitUntil(() -> row(monitor, notes) != null);
		// A click on the row itself, not on column 3, opens the details screen.
		row(monitor, notes).performClick();
		Intent open = shadowOf(monitor).getNextStartedActivity();
		assertEquals(pmw_process.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// The pid travels as a string extra, not an int.
		assertEquals(String.valueOf(notes.pid()), open.getStringExtra("ccc71.pmw.pid"));

		pmw_process details = openDetails(open);
		assertEquals("Notes", text(details, ViewIds.title));
		assertEquals(String.valueOf(notes.pid()), text(details, ViewIds.pid_value));
		// the age is shown in whole seconds, cut towards zero: "0s" spans a process's first two
		// seconds, and from one second on it changes with each second
		waitQuietly(() -> Double.parseDouble(read("/proc/uptime").split(" ")[0]) * 1000
				- Long.parseLong(read("/proc/" + notes.pid() + "/stat").split(" ")[21]) * 10 > 1000);
		// Once /proc shows the process over a second old (uptime seconds × 1000 against field 22
		// of its stat line, counted at 10 ms per tick), one second of looper time lets the screen
		// refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The start time is shown as year/month/day hours:minutes:seconds.
		assertTrue(text(details, ViewIds.start_time_value).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Background", text(details, ViewIds.state_value));
		assertEquals("com.example.notes", text(details, ViewIds.packages_value));
		assertEquals(app.getString(ResourceIds.text_oom_empty), text(details, ViewIds.oom_value));
		// Resident memory uses formatSizeDecimal of the value the screen's own processInfo holds.
		assertEquals(Formatter.formatSizeDecimal(details.processInfo.residentMemory), text(details, ViewIds.mem_resident_value));
		String uptime = text(details, ViewIds.uptime_value);
		// Real time must pass as well as looper time, because the age is computed from /proc and
		// not from the looper's clock.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(uptime.equals(text(details, ViewIds.uptime_value)));

		// Once the process has exited, the screen's next refresh finds it gone and the activity
		// finishes.
		notes.destroyForcibly();
		notes.waitFor(10, TimeUnit.SECONDS);
		waitUntil(details::isFinishing);
	}

	@Test
	public void detailsListReceiversWithActionsAndCheckboxAndButtonFreeze() throws Exception {
		// The app's own package is opened by name. Its receivers table lists the broadcast actions
		// it receives.
		pmw_process own = openDetails(new Intent().putExtra("ccc71.pmw.packagename", app.getPackageName()));
		TableLayout receivers = (TableLayout) own.findViewById(ViewIds.receiversTable);
		waitUntil(() -> findText(receivers, "BOOT_COMPLETED") != null);
		View boot = findText(receivers, "BOOT_COMPLETED");
		// Clicking an action toasts its readable name.
		boot.performClick();
		assertEquals("Boot completed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		browser.applicationInfo = new ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.nonLocalizedLabel = "Browser";
		browser.applicationInfo.sourceDir = "/system/app/Browser.apk";
		// One receiver is declared, so the table shows a single checkbox for it.
		android.content.pm.ActivityInfo receiver = new android.content.pm.ActivityInfo();
		receiver.packageName = browser.packageName;
		receiver.name = "com.android.browser.SyncReceiver";
		receiver.applicationInfo = browser.applicationInfo;
		browser.receivers = new android.content.pm.ActivityInfo[] { receiver };
		shadowOf(app.getPackageManager()).installPackage(browser);
		pmw_process details = openDetails(new Intent().putExtra("ccc71.pmw.packagename", "com.android.browser"));
		TableLayout components = (TableLayout) details.findViewById(ViewIds.receiversTable);
		waitUntil(() -> find(components, android.widget.CheckBox.class) != null);
		android.widget.CheckBox box = find(components, android.widget.CheckBox.class);
		// The box starts checked and enabled, since the receiver is enabled and can be changed.
		assertTrue(box.isChecked() && box.isEnabled());
		// Unchecking disables the component. The test waits for "package/class" to appear in
		// disabled-components.
		box.setChecked(false);
		waitUntil(() -> read("/data/system/disabled-components").contains("com.android.browser/com.android.browser.SyncReceiver"));

		// the freeze button disables the whole package
		details.findViewById(ViewIds.record_button).performClick();
		// (?s) lets .* cross lines, while [^\n]* keeps the enabled attribute on the package's own
		// line.
		waitUntil(() -> read("/data/system/packages.xml").matches("(?s).*<package name=\"com.android.browser\"[^\n]* enabled=\"3\".*"));

		// before API 14 (no ADB) the ops button asks at once: a frozen app is offered enable
		app.getPackageManager().setApplicationEnabledSetting("com.android.browser", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		// The static field is overwritten directly, so the details screen takes the branch for API
		// levels below 14.
		org.robolectric.util.ReflectionHelpers.setStaticField(ccc71.utils.SdkVersion.class, "sdkLevel", 10);
		details.findViewById(ViewIds.ops_button).performClick();
		assertEquals(app.getString(StringIds.confirmEnable),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * A depth-first search that returns the first view, in child order, whose text equals the
	 * given text exactly. It returns null when none matches.
	 */
	private static View findText(android.view.ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return v;
			if (v instanceof android.view.ViewGroup) {
				View found = findText((android.view.ViewGroup) v, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void detailsLaunchSettingsMarketLogExcludeAndHide() throws Exception {
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		android.content.ComponentName main = new android.content.ComponentName("com.example.notes", "com.example.notes.Main");
		// A MAIN/LAUNCHER filter on this activity gives the launch button something to start.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		// The refresh lets the details screen find the pid.
		pmw_monitor.getProcessList(app).refreshProcesses(false, true, false);
		pmw_process details = openDetails(new Intent().putExtra("ccc71.pmw.pid", String.valueOf(notes.pid())));

		details.findViewById(ViewIds.launch_button).performClick();
		// Launch starts the package's launcher activity registered above.
		assertEquals(main, shadowOf(details).getNextStartedActivity().getComponent());
		details.findViewById(ViewIds.settings_button).performClick();
		Intent settings = shadowOf(details).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		// Settings opens the system app-details page with a package: URI.
		assertEquals("package:com.example.notes", settings.getDataString());
		details.findViewById(ViewIds.market_button).performClick();
		assertEquals("market://details?id=com.example.notes", shadowOf(details).getNextStartedActivity().getDataString());
		details.findViewById(ViewIds.logcat_button).performClick();
		Intent log = shadowOf(details).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".pmw_logcat", log.getComponent().getClassName());
		// The log screen gets the same pid extra as the details screen.
		assertEquals(String.valueOf(notes.pid()), log.getStringExtra("ccc71.pmw.pid"));

		// The show_graph view excludes the package and reveals hide_graph, which includes it
		// again.
		details.findViewById(ViewIds.show_graph).performClick();
		assertTrue(ProcessMonitor.isExcluded("com.example.notes"));
		assertEquals(View.VISIBLE, details.findViewById(ViewIds.hide_graph).getVisibility());
		details.findViewById(ViewIds.hide_graph).performClick();
		assertFalse(ProcessMonitor.isExcluded("com.example.notes"));
		// Exit excludes the package once more and finishes the screen.
		details.findViewById(ViewIds.exit_button).performClick();
		assertTrue(ProcessMonitor.isExcluded("com.example.notes"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void detailsClearDataMoveToSystemOrPhoneAndSystemAppsAskFirst() throws Exception {
		// the app's start installs its shell tools (cp) once per process
		Robolectric.buildActivity(pmw_main.class).setup();
		// Shell tools are placed in the app's data directory; the test waits until cp there is
		// executable.
		java.io.File cp = new java.io.File(ccc71.utils.android.PlatformCompat.getInstance().getDataDir(app), "cp");
		waitUntil(cp::canExecute);
		Process notes = startApp("com.example.notes", "Notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		java.nio.file.Path data = java.nio.file.Paths.get("/data/data/com.example.notes/prefs.xml");
		// A file in the app's data directory shows by its deletion whether clearing data ran.
		java.nio.file.Files.write(data, "x".getBytes());
		pmw_monitor.getProcessList(app).refreshProcesses(false, true, false);
		pmw_process details = openDetails(new Intent().putExtra("ccc71.pmw.pid", String.valueOf(notes.pid())));

		details.findViewById(ViewIds.clear_button).performClick();
		android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringIds.confirmClearData), shadowOf(confirm).getMessage().toString());
		// Clearing runs only after the positive button of the confirmation dialog is pressed.
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !java.nio.file.Files.exists(data));

		details.findViewById(ViewIds.ops_button).performClick();
		// The uninstall item asks for confirmation first. After it is confirmed, the test waits
		// for an apk named after the package in /system/app.
		details.onContextItemSelected(new RoboMenuItem(ViewIds.menu_uninstall));
		confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(StringIds.confirm_uninstall), shadowOf(confirm).getMessage().toString());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> java.nio.file.Files.exists(java.nio.file.Paths.get("/system/app/com.example.notes.apk")));

		Process game = startApp("com.example.game", "Game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		pmw_monitor.getProcessList(app).refreshProcesses(false, true, false);
		pmw_process moved = openDetails(new Intent().putExtra("ccc71.pmw.pid", String.valueOf(game.pid())));
		moved.findViewById(ViewIds.ops_button).performClick();
		// Move-to-phone on a user app runs without a dialog and closes the details screen.
		moved.onContextItemSelected(new RoboMenuItem(ViewIds.menu_move_to_phone));
		waitUntil(moved::isFinishing);

		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.android.browser";
		browser.applicationInfo = new ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.nonLocalizedLabel = "Browser";
		// FLAG_SYSTEM marks Browser as a system app.
		browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		browser.applicationInfo.sourceDir = "/system/app/Browser.apk";
		shadowOf(app.getPackageManager()).installPackage(browser);
		pmw_process system = openDetails(new Intent().putExtra("ccc71.pmw.packagename", "com.android.browser"));
		// For a system app the same move item shows a confirmation message instead of moving at
		// once.
		system.onContextItemSelected(new RoboMenuItem(ViewIds.menu_move_to_phone));
		assertEquals(app.getString(StringIds.confirm_system_move_to_phone),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
