package ccc71.pmw.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.process.ShellCommand;

/**
 * Each test starts as a new process on a freshly set up phone: Robolectric keeps the app's classes,
 * and so their static fields, from one test to the next, and the stand-in phone keeps the files
 * that the last test left. Every test class holds this rule, which calls reset() before each test
 * (and before the class's own @Before) and settle() after it (after its @After). The waits, shell
 * lines and reflection that the test classes share are here too.
 */
public final class AppState extends ExternalResource {
	/**
	 * The static fields that the app changes as it runs, by class: "name" starts as null, 0 or
	 * false, "name=value" as that value, "name=[]" as an empty collection.
	 */
	private static final String[] FRESH = {
		"ccc71.pmw.lib.pmw_settings prefs instance bootSettings widgetId=-1",
		"ccc71.pmw.lib.pmw_widget ramEnabled memoryEnabled cpuTextEnabled cpuEnabled diskEnabled batteryEnabled netEnabled"
				+ " ramText cpuText batteryText widgetManager systemStats memoryInfo batteryInfo systemInfo settingsValue"
				+ " activeWidgetIds=[] deletedWidgetIds=[] widgetStates=[]",
		"ccc71.pmw.lib.pmw_widget_scheduler instance",
		"ccc71.pmw.lib.pmw_notif_scheduler instance notifIntent",
		"ccc71.pmw.lib.pmw_watcher instance screenOn=true interval savedInterval lastMessage optionA optionB",
		"ccc71.pmw.lib.MonitorHandler instance",
		"ccc71.pmw.lib.pmw_monitor processMonitor instance showHidden",
		"ccc71.pmw.lib.pmw_process packageManager activeInstance",
		"ccc71.pmw.lib.pmw_cpu activeInstance",
		"ccc71.pmw.lib.pmw_recorder instance sensor=[]",
		"ccc71.pmw.lib.pmw_recorder_service serviceIntent",
		"ccc71.pmw.lib.pmw_service serviceIntent",
		"ccc71.pmw.lib.pmw_booter_service serviceIntent",
		"ccc71.pmw.lib.pmw_user_present_service serviceIntent",
		"ccc71.pmw.lib.at_auto_kill_service serviceIntent killedProcesses notifyUser",
		"ccc71.pmw.lib.LibInitializer initialized initStarted",
		"ccc71.pmw.lib.pmw_applist cachedItems cachedRows cachedIds progressDialog1 busyWithSort reloadUser reloadSystem"
				+ " batchWritable sortAscending=true",
		"ccc71.pmw.lib.pmw_backuplist reloadPending progressDialog statusText= pending",
		"ccc71.pmw.lib.pmw_easy_apps timestamp needsReload cachedApps cachedPackages cachedProcesses progressDialog statusText=",
		"ccc71.pmw.lib.pmw_event_apps needsLoad",
		"ccc71.pmw.lib.pmw_logcat logContainer fontSize",
		"ccc71.pmw.lib.pmw_activity resumed resumeCount",
		"ccc71.pmw.lib.pmw_frequencies previousTotalTime currentTotalTime",
		"ccc71.pmw.process.ShellCommand suFailures suAvailable=true",
		"ccc71.pmw.process.AppInfoCache nameCache backupCache iconCache=[]",
		"ccc71.pmw.process.ProcessMonitor packageManager knownApps excludedApps",
		"ccc71.pmw.process.BootTime instance",
		"ccc71.pmw.process.StorageAnalyzer extSdFound extSdPath sdTotalKb sdFreeKb extSdTotalKb extSdFreeKb cancelled analyzing"
				+ " progressDialog sizeCache=[]",
		"ccc71.pmw.process.StatsHelper telephonyManager",
		"ccc71.pmw.backup.PackageOps currentActivity pendingHandler packageManager backupDir backupBaseDir asecCheckState",
		"ccc71.pmw.backup.CpuManager lastCpuStatTime cpuUsagePercent prevCpuTotal prevCpuIdle cpuTempValue cpuFreqValue cpu0FreqValue"
				+ " cpuMaxFreq cpuMinFreq tempSensorIndex=-1 curFreqIndex=-1 voltageTableIndex=-1 ascendingOrder=true voltageTable"
				+ " cpuCount lastTempReadTime lastFreqReadTime availableGovernors availableFreqs freqSteps virtuousMode"
				+ " virtuousPresent statsBaselineUptime statsBaseline=[]",
		"ccc71.pmw.backup.LowMemoryKillerTuner adjLevels initialized supported",
		"ccc71.utils.FileBrowserDialog suProcess suWriter suReader",
		"ccc71.utils.ccc71_text_view textPaint lineHeight ascent appContext",
		"ccc71.utils.SettingCache loaded enabled=true",
		"ccc71.utils.SdkVersion sdkLevel=-1",
		"ccc71.utils.billing.BillingHelper instance",
		"ccc71.utils.android.BaseCompat powerManager",
		"ccc71.utils.android.RemoteViewsCompat powerManager",
		"ccc71.utils.android.MemoryCompat activityManager",
		"ccc71.utils.android.PlatformCompat instance",
		"ccc71.utils.android.ProcessKiller instance",
		"ccc71.utils.android.HeaderManager instance",
		"ccc71.utils.phone.receivers.ccc71_bt_receiver receiver monitor adapter",
		"ccc71.utils.phone.receivers.ccc71_wifi_receiver receiver monitor wifimgr",
		"ccc71.utils.phone.receivers.ccc71_screen_receiver receiver monitor",
		"ccc71.utils.phone.monitor.PhoneMonitor mgr monitors=[]",
		"ccc71.utils.phone.monitor.GpsMonitor instance lm",
		"com.jalvivex.license.LicenseChecker licenseManager checker checked allowed=true",
	};
	/** The stand-in phone's folders that stubs/device/run copies from stubs/device/root. */
	private static final String RESTORE = "[ -n \"$PMW_DEVICE\" ] || exit 70; R=" + new File("stubs/device/root").getAbsolutePath()
			+ "; mount -o remount,rw /system; C=/sys/devices/system/cpu"
			+ "; for p in /data /sdcard /system /proc/sys/vm /sys/module /sys/block /sys/devices/virtual/bdi $C"
			+ "; do rm -rf $p/* $p/.[!.]*; cp -a $R$p/. $p/; done"
			+ "; for n in 1 2 3; do cp -a $C/cpu0 $C/cpu$n; rm -f $C/cpu$n/cpufreq/UV_mV_table $C/cpu$n/cpufreq/cpu_temp; done"
			+ "; mount -o remount,ro /system";

	@Override
	protected void before() {
		reset();
	}

	@Override
	protected void after() {
		settle();
	}

	/**
	 * Before a test: the phone's files as stubs/device/root has them and the app's statics as a new
	 * process has them. The test's application has started by now: its crash handler goes over
	 * the last test's, and its database is opened only where no instance of the last tests is left
	 * to be counted (their finalizers count down the same static), so both are set here as its
	 * start sets them in a new process.
	 */
	public static void reset() {
		Assert.assertEquals("restoring the stand-in phone", 0, sh(RESTORE));
		resetStatics();
		pmw_application app = (pmw_application) RuntimeEnvironment.getApplication();
		while (app.previousHandler instanceof CrashReportHandler)
			app.previousHandler = ((CrashReportHandler) app.previousHandler).application.previousHandler;
		android.database.sqlite.SQLiteDatabase database = ccc71.pmw.cache.DatabaseManager.getDatabase();
		if (database != null && database.isOpen())
			database.close();
		ccc71.pmw.cache.DatabaseHelper helper = new ccc71.pmw.cache.DatabaseHelper(app);
		setStatic(ccc71.pmw.cache.DatabaseManager.class, "helper", helper);
		setStatic(ccc71.pmw.cache.DatabaseManager.class, "database", helper.getWritableDatabase());
	}

	/**
	 * After a test: the threads that its jobs started finish while it still runs, so that what they
	 * report reaches its own main looper, and none of them uses the next test's statics or root
	 * shell; then the statics start over.
	 */
	public static void settle() {
		finish();
		resetStatics();
	}

	/**
	 * Runs the main looper until the app's threads have ended and what they posted to it has run:
	 * quiet for three looks in a row, so that work passed from one thread to the next is seen.
	 */
	public static void finish() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) ccc71.utils.android.BackgroundTask.threadPoolExecutor;
		int[] quiet = { 0 };
		waitFor(() -> (quiet[0] = appThreads().isEmpty() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
	}

	private static void resetStatics() {
		ShellCommand.closeSuShell();
		try {
			Process browserShell = (Process) field(Class.forName("ccc71.utils.FileBrowserDialog"), "suProcess").get(null);
			if (browserShell != null)
				browserShell.destroy();
			for (String line : FRESH) {
				String[] words = line.split(" ");
				Class<?> type = Class.forName(words[0]);
				for (int i = 1; i < words.length; i++) {
					String[] name = words[i].split("=", 2);
					Field f = field(type, name[0]);
					if (name.length == 1)
						f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getType().isPrimitive() || f.getType() == Integer.class ? Integer.valueOf(0) : null);
					else if (name[1].equals("[]") && f.get(null) instanceof Map)
						((Map<?, ?>) f.get(null)).clear();
					else if (name[1].equals("[]"))
						((Collection<?>) f.get(null)).clear();
					else
						f.set(null, f.getType() == boolean.class ? (Object) Boolean.valueOf(name[1]) : f.getType() == int.class ? (Object) Integer.valueOf(name[1]) : name[1]);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The threads that run the app's code, or that have just started and run nothing yet, but for this one. */
	static List<String> appThreads() {
		List<String> running = new ArrayList<String>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t == Thread.currentThread())
				continue;
			if (app(t.getClass().getName()) || e.getValue().length == 0 && !t.isDaemon())
				running.add(t.getName());
			else
				for (StackTraceElement frame : e.getValue())
					if (app(frame.getClassName())) {
						running.add(t.getName() + " at " + frame);
						break;
					}
		}
		return running;
	}

	private static boolean app(String className) {
		return className.matches("(ccc71|com\\.jalvivex|com\\.lanvarix)\\..*") && !className.matches(".*(Test|AppState)(\\$.*)?");
	}

	/** A wait's condition; it may throw. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper, to which the app's threads report, until the condition holds. */
	public static void waitFor(Condition condition) {
		poll(condition, true);
	}

	/** Waits without running the main looper, so that what the threads post to it waits too. */
	public static void waitQuietly(Condition condition) {
		poll(condition, false);
	}

	private static void poll(Condition condition, boolean idle) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (!condition.holds()) {
				if (System.currentTimeMillis() > end)
					Assert.fail("timed out" + (appThreads().isEmpty() ? "" : "; running: " + appThreads()));
				if (idle)
					idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Unpacks the app's bundled tools, as its start does, and waits until they can run. */
	public static void tools(String... names) {
		for (String name : names) {
			File tool = new File(ShellCommand.prepareFile(RuntimeEnvironment.getApplication(), name));
			waitFor(tool::canExecute);
		}
	}

	/** Runs a shell line on the stand-in phone; its output goes to the test's. */
	public static int sh(String command) {
		try {
			return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs a shell line on the stand-in phone and returns what it printed. */
	public static String exec(String command) {
		try {
			Process p = new ProcessBuilder("sh", "-c", command).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor();
			return out;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A file's text, or "" where there is none. */
	public static String read(String path) {
		return read(new File(path));
	}

	public static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first view of the type in the tree, depth first. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	public static Field field(Class<?> type, String name) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			field(type, name).set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
