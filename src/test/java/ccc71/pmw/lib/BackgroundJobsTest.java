/*
 * Robolectric tests for the background side of the app: the boot receiver and its service, the
 * main service and what it registers, the screen and unlock handlers, the kill-all and recorder
 * shortcuts, the push of figures to plugin packages, the backup alarm, and the crash handler. Kill
 * paths are checked with real `sleep` processes: a kill shows up as the process exiting within the
 * wait, and tearDown destroys any that are left. Each test writes its preferences first and only
 * then triggers the receiver, service or activity that reads them. Started services are run by
 * hand, because Robolectric only records the start intent.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.cache.DatabaseManager;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.Schedule;

/** The service, boot, screen and unlock receivers, shortcuts, notification push and alarms. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Every CPU assertion reads a file in this cpu0 cpufreq folder, which the boot, screen and
	 * unlock handlers write to.
	 */
	private static final String CPU = "/sys/devices/system/cpu/cpu0/cpufreq/";
	/**
	 * Every process that runApp spawns, so tearDown can end the ones the code under test spared or
	 * a failed test left running.
	 */
	private final List<Process> started = new ArrayList<Process>();
	private Application app;
	private SharedPreferences prefs;

	/**
	 * Runs before each test, so each test starts from the application and default preferences of
	 * its own Robolectric environment.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		// destroyForcibly has no effect on a process that has already exited, so killed and spared
		// processes are handled alike.
		for (Process p : started)
			p.destroyForcibly();
	}

	private void put(String key, String value) {
		// commit writes synchronously, so the receiver or service triggered on the next line
		// already sees the value.
		prefs.edit().putString(key, value).commit();
	}

	private static <T extends android.app.Service> T runService(Class<T> service) {
		// create then startCommand(flags 0, startId 1) follows the order the system uses, and the
		// returned instance lets a test call its methods directly.
		return Robolectric.buildService(service, new Intent()).create().startCommand(0, 1).get();
	}

	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// An alarm is matched by the component class of the intent saved in its PendingIntent; the
		// first match is returned, and null means no alarm is set for that receiver.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				return a;
		return null;
	}

	/** Starts a process on the stand-in phone and lets the activity manager list it as this app. */
	private Process runApp(List<RunningAppProcessInfo> running, String name, int importance, boolean system) throws Exception {
		// sleep 300 outlives every wait in these tests, so a process that exits within 20 seconds
		// has been killed.
		Process p = new ProcessBuilder("sleep", "300").start();
		started.add(p);
		// The pid is narrowed from long to int for RunningAppProcessInfo, and the process lists
		// its own name as its only package.
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, (int) p.pid(), new String[] { name });
		info.importance = importance;
		running.add(info);
		// Names starting with kernel get no installed package, which is how the auto-kill test
		// builds a process that matches no package.
		if (!name.startsWith("kernel")) {
			PackageInfo pkg = new PackageInfo();
			pkg.packageName = name;
			pkg.applicationInfo = new ApplicationInfo();
			pkg.applicationInfo.packageName = name;
			pkg.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(app.getPackageManager()).installPackage(pkg);
		}
		return p;
	}

	private void setRunning(List<RunningAppProcessInfo> running) {
		// Tests call this again after each change to the list, so the activity manager reports the
		// current set.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(running);
	}

	/**
	 * Five processes, exactly one of them killable: Notes is foreground, Music is on
	 * prefs_ignored_list, Phone carries FLAG_SYSTEM, and kernel.worker has no package, so only
	 * Game is returned and killed.
	 */
	@Test
	public void autoKillSparesForegroundExcludedSystemAndKernelProcesses() throws Exception {
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		Process game = runApp(running, "com.example.game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
		Process front = runApp(running, "com.example.notes", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, false);
		Process excluded = runApp(running, "com.example.music", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
		Process system = runApp(running, "com.android.phone", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, true);
		Process kernel = runApp(running, "kernel.worker", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
		setRunning(running);
		put("prefs_ignored_list", "com.example.music");
		put("prefs_tweak_list", "");
		// loadSettings comes after the two preference writes; the ignore and tweak lists are read
		// then, not when findProcessesToKill runs.
		ProcessMonitor.loadSettings(app);

		List<?> killed = at_auto_kill_service.findProcessesToKill(app);
		assertEquals(1, killed.size());
		assertEquals("com.example.game", ((ProcessInfo) killed.get(0)).processName);
		assertTrue(game.waitFor(20, TimeUnit.SECONDS));
		for (Process spared : new Process[] { front, excluded, system, kernel })
			assertTrue(spared.isAlive());
		// a process that is no package is kept out from then on
		assertTrue(ProcessMonitor.isExcluded("kernel.worker"));
	}

	/** A tap on the kill-all shortcut: it hands its action to the kill service, which reports and stops. */
	private void killAll(String action) {
		// The shortcut activity only forwards its action and finishes at once; idling the main
		// looper runs its posted start of the kill service.
		Activity shortcut = Robolectric.buildActivity(pmw_tweaker_kill_all.class, new Intent(action)).create().get();
		assertTrue(shortcut.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(at_auto_kill_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		runService(at_auto_kill_service.class);
		// The service stops itself after killing and reporting, so a recorded stop marks the end
		// of its work.
		waitFor(() -> shadowOf(app).getNextStoppedService() != null);
	}

	@Test
	public void killAllShortcutKillsAndCountsThenOpensTheMonitor() throws Exception {
		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		runApp(running, "com.example.launcher", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, false);
		Process game = runApp(running, "com.example.game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
		setRunning(running);
		put("prefs_ignored_list", "");
		ProcessMonitor.loadSettings(app);

		killAll(Intent.ACTION_MAIN);
		assertEquals(app.getString(ResourceIds.process_killed), ShadowToast.getTextOfLatestToast());
		assertTrue(game.waitFor(20, TimeUnit.SECONDS));

		// kill-or-start from the widget: a new set is killed and remembered, the same set again opens the monitor
		Process notes = null;
		// Worked trace of the four taps: tap 0 sees a new set (launcher and Game) and kills, tap 1
		// sees the same set and opens the monitor, tap 2 adds Notes, a new set, and kills, and tap
		// 3 repeats it and opens the monitor, so only odd taps open it.
		for (int tap = 0; tap < 4; tap++) {
			if (tap == 2)
				notes = runApp(running, "com.example.notes", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
			setRunning(running);
			killAll("ccc71.pmw.KILLORSTART");
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals("tap " + tap, tap % 2 == 1, next != null && next.getComponent().getClassName().equals(app.getPackageName() + ".pmw_monitor"));
		}
		// Notes was started before tap 2, so the kill from that tap must have ended it.
		assertTrue(notes.waitFor(20, TimeUnit.SECONDS));

		// the killed processes are gone: nothing to kill opens the monitor
		setRunning(running.subList(0, 1));
		killAll("ccc71.pmw.KILLORSTART");
		assertEquals(app.getPackageName() + ".pmw_monitor", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shortcutsAnswerCreateShortcutAndToggleRecorderAndUpdateWidgets() throws Exception {
		Class<?>[] shortcuts = { pmw_tweaker_kill_all.class, pmw_tweaker_recorder.class };
		int[] names = { ResourceIds.shortcut_kill_all, ResourceIds.shortcut_recorder };
		int[] icons = { DrawableIds.shortcut_kill_all, DrawableIds.shortcut_recorder };
		// For ACTION_CREATE_SHORTCUT each activity returns RESULT_OK with an intent pointing back
		// at itself, its name and icon resource, and finishes without starting any service.
		for (int i = 0; i < shortcuts.length; i++) {
			Activity a = Robolectric.buildActivity(shortcuts[i].asSubclass(Activity.class), new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
			Intent result = shadowOf(a).getResultIntent();
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			assertEquals(shortcuts[i].getName(), ((Intent) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
			assertEquals(app.getString(names[i]), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertEquals(app.getResources().getResourceName(icons[i]),
					((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
			assertTrue(a.isFinishing());
			assertNull(shadowOf(app).getNextStartedService());
		}
		// the recorder shortcut from the launcher starts the recorder
		Robolectric.buildActivity(pmw_tweaker_recorder.class, new Intent(Intent.ACTION_MAIN)).create();
		// Idling runs the work the activity posted on creation, which starts the recorder service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pmw_recorder_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the update action redraws the widgets
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, pmw_widget.class);
		host.addInstalledProvider(info);
		// Before the update action the bound id has no view; afterwards it shows the widget
		// layout, found through textViewLeftWidget.
		host.bindAppWidgetId(901, info.provider);
		assertNull(host.getViewFor(901));
		Robolectric.buildActivity(pmw_tweaker_recorder.class, new Intent("ccc71.pmw.UPDATE_WIDGET")).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(host.getViewFor(901).findViewById(R.id.textViewLeftWidget));
	}

	@Test
	public void bootAppliesSavedTuning() throws Exception {
		put("prefs_boot_cpu", "1");
		put("prefs_boot_autokill", "1");
		put("prefs_boot_sd", "1");
		put("prefs_boot_sysctl", "1");
		// The assertions below trace this spec: powersave governor, 486000 minimum and 1242000
		// maximum frequency, 512 read-ahead, the comma list as minfree, 925 in the voltage table,
		// and the deadline scheduler.
		put("prefs_param_spec", "powersave_486000_1242000_512_1536,2048,4096,6144,8192,12288_2x384=925=486=950_deadline");
		// The manager is constructed before the static getDatabase call; the sysctl_values row
		// written here is what the boot job applies, checked through /proc/sys/vm/swappiness.
		new DatabaseManager(app);
		ContentValues row = new ContentValues();
		row.put("name", "vm.swappiness");
		row.put("value", "35");
		DatabaseManager.getDatabase().replace("sysctl_values", null, row);
		tools("sysctl");

		// The receiver only starts pmw_booter_service; the service does the work once run by hand.
		new pmw_booter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(pmw_booter_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		runService(pmw_booter_service.class);
		finish(); // the boot task and what it posts
		// A null serviceIntent after finish shows the boot service has completed.
		assertNull(pmw_booter_service.serviceIntent);

		assertEquals("powersave", read(CPU + "scaling_governor").trim());
		assertEquals("486000", read(CPU + "scaling_min_freq").trim());
		assertEquals("1242000", read(CPU + "scaling_max_freq").trim());
		assertEquals("1536,2048,4096,6144,8192,12288", read("/sys/module/lowmemorykiller/parameters/minfree").trim());
		assertEquals("512", read("/sys/block/mmcblk0/queue/read_ahead_kb").trim());
		assertEquals("deadline", read("/sys/block/mmcblk0/queue/scheduler").trim());
		assertEquals("35", read("/proc/sys/vm/swappiness").trim());
		// The table's contents serve as the failure message, since only one entry is checked.
		assertTrue(read(CPU + "UV_mV_table"), read(CPU + "UV_mV_table").contains("925"));
		// the boot held: the protection flag is gone again
		assertFalse(new File("/data/local/cpu_protection").exists());
	}

	@Test
	public void bootProtectionSkipsTheValuesAndShutdownClearsTheFlags() throws Exception {
		put("prefs_boot_cpu", "1");
		put("prefs_param_spec", "powersave_486000_1242000_0_");
		// Read before boot, so the comparison shows that nothing was written to the governor.
		String governor = read(CPU + "scaling_governor").trim();
		// A protection flag already on disk at boot makes the service skip the saved values and
		// show bootProtectionTriggered; the other boot test shows a successful boot leaves no
		// flag.
		Files.write(Paths.get("/data/local/cpu_protection"), "applied\n".getBytes());
		new pmw_booter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		runService(pmw_booter_service.class);
		finish();
		assertNull(pmw_booter_service.serviceIntent);
		assertEquals(governor, read(CPU + "scaling_governor").trim());
		assertEquals(app.getString(StringIds.bootProtectionTriggered), ShadowToast.getTextOfLatestToast());

		Files.write(Paths.get("/data/local/cpu_protection"), "applied\n".getBytes());
		Files.write(Paths.get("/data/local/cpu_failed"), "failed\n".getBytes());
		// Shutdown deletes both flag files, so the next boot applies the values again.
		new pmw_booter().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
		assertFalse(new File("/data/local/cpu_protection").exists());
		assertFalse(new File("/data/local/cpu_failed").exists());

		// with no boot feature left the boot receiver is turned off, and on again with one
		ComponentName booter = new ComponentName(app, pmw_booter.class);
		put("prefs_boot_cpu", "0");
		put("prefs_param_spec", "");
		// With no boot feature left the boot receiver is disabled; setting prefs_boot_cpu back to
		// 1 re-enables it on the next call.
		pmw_booter_service.setBootEnabled(app, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(booter));
		put("prefs_boot_cpu", "1");
		pmw_booter_service.setBootEnabled(app, false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(booter));
	}

	@Test
	public void serviceRegistersItsPartsAndKillsOnLowMemory() throws Exception {
		put("prefs_notification_packages", "com.example.cpu.plugin");
		// A schedule is set so that starting the service also arms the backup alarm checked below.
		put("prefs_schedule", "3_0_7_30_0_1");
		prefs.edit().putBoolean("prefs_low_memory_kill", true).commit();
		// Checked before start so the later true result comes from this start.
		assertFalse(pmw_service.isRunning(app));
		pmw_service.start(app);
		assertEquals(pmw_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		pmw_service service = runService(pmw_service.class);
		assertNotNull(alarmFor(pmw_notif_scheduler.class));
		assertNotNull(alarmFor(pmw_backup_scheduler.class));
		assertTrue(pmw_watcher.isRegistered());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertTrue(pmw_service.isRunning(app));

		List<RunningAppProcessInfo> running = new ArrayList<RunningAppProcessInfo>();
		Process game = runApp(running, "com.example.game", RunningAppProcessInfo.IMPORTANCE_BACKGROUND, false);
		setRunning(running);
		// Called directly on the instance; the background Game process must exit within the wait.
		service.onLowMemory();
		assertTrue(game.waitFor(20, TimeUnit.SECONDS));
	}

	@Test
	public void screenOffAppliesSleepSettingsAndScreenOnRestoresThem() throws Exception {
		// Screen off applies powersave with prefs_min_freq_limit as the cap; screen on puts back
		// the saved governor and maximum; a screen-off during a call uses prefs_max_freq_limit
		// instead.
		put("prefs_governor", "powersave");
		put("prefs_min_freq_limit", "594000"); // screen-off maximum
		put("prefs_max_freq_limit", "918000"); // the same while in a call
		put("prefs_saved_governor", "ondemand");
		put("prefs_saved_max_freq", "1512000");
		runService(pmw_service.class);
		assertTrue(pmw_watcher.isRegistered());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// sendBroadcast only queues; idling delivers to the receiver the service registered, and
		// waitFor allows for the write finishing afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> read(CPU + "scaling_max_freq").trim().equals("594000"));
		assertEquals("powersave", read(CPU + "scaling_governor").trim());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> read(CPU + "scaling_max_freq").trim().equals("1512000"));
		assertEquals("ondemand", read(CPU + "scaling_governor").trim());

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// OFFHOOK puts the phone in a call, so the next screen-off takes the in-call cap, 918000
		// rather than 594000.
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> read(CPU + "scaling_max_freq").trim().equals("918000"));
	}

	@Test
	public void userPresentRestartsTheServiceAndReappliesWakeSettings() throws Exception {
		put("prefs_notification_packages", "com.example.cpu.plugin"); // the service is needed and down
		put("prefs_saved_governor", "performance");
		put("prefs_saved_max_freq", "1350000");
		// A plugin package is listed, so the unlock handler needs the service and starts it after
		// reapplying the saved governor and maximum.
		new pmw_user_present().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(pmw_user_present_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		runService(pmw_user_present_service.class);
		finish();
		assertNull(pmw_user_present_service.serviceIntent);
		assertEquals("performance", read(CPU + "scaling_governor").trim());
		assertEquals("1350000", read(CPU + "scaling_max_freq").trim());
		assertEquals(pmw_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notificationPushSendsFiguresAndCancelsOnChange() throws Exception {
		String[] plugins = { "com.example.cpu.plugin", "com.example.memory.plugin", "com.example.sd.plugin", "com.example.internal.plugin" };
		put("prefs_notification_packages", String.join(" ", plugins));
		pmw_service.start(app);
		runService(pmw_service.class);
		ShadowAlarmManager.ScheduledAlarm tick = alarmFor(pmw_notif_scheduler.class);
		// the system hands each broadcast over as a copy; this context keeps them
		final List<Intent> copies = new ArrayList<Intent>();
		Context phone = new ContextWrapper(app) {
			@Override
			public void sendBroadcast(Intent intent) {
				copies.add(new Intent(intent));
			}
		};
		// The receiver is run directly on the alarm's own intent, with the capturing context, so
		// every broadcast it sends lands in copies.
		new pmw_notif_scheduler().onReceive(phone, shadowOf(tick.operation).getSavedIntent());
		Map<String, Intent> sent = new HashMap<String, Intent>();
		// Only intents aimed at <package>.pmw_notification count, keyed by package; every listed
		// plugin must receive one.
		for (Intent i : copies)
			if (i.getComponent().getClassName().equals(i.getComponent().getPackageName() + ".pmw_notification"))
				sent.put(i.getComponent().getPackageName(), i);
		assertEquals(new java.util.HashSet<String>(Arrays.asList(plugins)), sent.keySet());
		assertEquals(Integer.parseInt(read(CPU + "scaling_cur_freq").trim()), sent.get(plugins[0]).getIntExtra("cpu_freq", -1));
		assertEquals(Integer.parseInt(read(CPU + "cpu_temp").trim()), sent.get(plugins[0]).getIntExtra("cpu_temp", -1));
		assertTrue(sent.get(plugins[1]).getIntExtra("mem_total", 0) > 0);
		// Each package gets only its own figures: the CPU plugin gets frequency and temperature,
		// memory gets mem_total, SD gets sd_free, internal gets int_total.
		assertFalse(sent.get(plugins[1]).hasExtra("cpu_freq")); // each package gets only its own figures
		assertFalse(sent.get(plugins[3]).hasExtra("sd_free"));
		assertTrue(sent.get(plugins[2]).hasExtra("sd_free"));
		assertTrue(sent.get(plugins[3]).hasExtra("int_total"));

		copies.clear();
		put("prefs_notification_packages", plugins[0]);
		// Rescheduling with one package left sends an intent without extras to every previously
		// listed package, the kept one included, in list order.
		pmw_notif_scheduler.reschedule(phone);
		List<String> cancelled = new ArrayList<String>();
		for (Intent i : copies)
			if (i.getExtras() == null)
				cancelled.add(i.getComponent().getPackageName());
		assertEquals(Arrays.asList(plugins), cancelled);
	}

	@Test
	public void backupAlarmStartsBackupAtScheduledTimeAndFollowsChanges() throws Exception {
		put("prefs_schedule", "3_0_7_30_0_1"); // daily at 07:30
		pmw_backup_scheduler.register(app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(pmw_backup_scheduler.class);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The trigger time may differ by up to 1000 ms from the schedule's own next run.
		assertEquals(pmw_settings.getProfile(app).computeNextRun().getTime(), alarm.triggerAtTime, 1000);
		// Firing the alarm must open the backup activity and leave a new alarm set for the next
		// run.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pmw_backup_activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(alarmFor(pmw_backup_scheduler.class));

		Schedule weekly = new Schedule("2_4_22_0_0_1"); // Fridays at 22:00
		// setProfile re-arms the alarm for the new schedule; an empty Schedule removes it, so
		// alarmFor returns null.
		pmw_settings.setProfile(app, weekly);
		assertEquals(weekly.computeNextRun().getTime(), alarmFor(pmw_backup_scheduler.class).triggerAtTime, 1000);
		pmw_settings.setProfile(app, new Schedule(null));
		assertNull(alarmFor(pmw_backup_scheduler.class));
	}

	@Test
	public void scheduleComputesTheNextRun() {
		Calendar now = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		next.setTime(new Schedule("3_0_7_30_0_1").computeNextRun());
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		// A daily run lies after now and at most 24 hours ahead; the weekly case allows at most
		// seven days.
		assertTrue(next.after(now) && next.getTimeInMillis() - now.getTimeInMillis() <= 24 * 3600 * 1000L);

		next.setTime(new Schedule("2_6_12_0_0_1").computeNextRun()); // weekly, day 6 = Sunday
		assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
		assertTrue(next.after(now) && next.getTimeInMillis() - now.getTimeInMillis() <= 7 * 24 * 3600 * 1000L);

		next.setTime(new Schedule("1_14_3_0_0_1").computeNextRun()); // monthly, day 14 = the 15th
		assertEquals(15, next.get(Calendar.DAY_OF_MONTH));
		assertTrue(next.after(now));
		// A schedule built from null has no next run.
		assertNull(new Schedule(null).computeNextRun());
	}

	@Test
	public void crashIsAppendedToTheCrashReport() throws Exception {
		File report = new File(Environment.getExternalStorageDirectory(), "pmw/crash_reports.txt");
		report.getParentFile().mkdirs();
		// An earlier line is written first, so the result shows the report is appended to, not
		// replaced.
		Files.write(report.toPath(), "earlier\n".getBytes());
		try {
			// The default handler is called directly with a wrapped cause, which must appear under
			// the Caused by marker.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("widget crash", new ArithmeticException("cause")));
		} catch (Throwable rethrown) {
			// the previous handler may pass it on
		}
		String text = read(report.getPath());
		assertTrue(text, text.startsWith("earlier\nCrash report "));
		assertTrue(text.contains("IllegalStateException: widget crash"));
		assertTrue(text.contains("-= Caused by =-"));
	}
}
