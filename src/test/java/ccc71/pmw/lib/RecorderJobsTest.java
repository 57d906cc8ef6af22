/*
 * Runs the recorder and the recordings analyzer through Robolectric, as a user starts them:
 * recording from the main menu with its notification and alarm-driven samples, saving and length
 * limits, then the recordings list and the analyzer with their menus. startFromMainMenu clicks the
 * recorder button and builds the service from the intent it started. tick then fires the
 * recorder's scheduled alarm and waits until the sample count grows or the recorder is gone.
 * Recordings are files named by start time through NAME; writeRecording writes them as a short
 * header followed by one line per series.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.process.ProcessSettings;

/** The recorder and analyzer jobs, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Names go down to the second, so two recordings started in the same second would share one
	 * file.
	 */
	private static final SimpleDateFormat NAME = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	private Application app;
	private File dir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dir = new File(pmw_settings.getRecordingsDir(app));
		// The directory is created up front, so writeRecording works before the app has made it.
		dir.mkdirs();
	}

	/**
	 * Preferences are keyed by a string resource id. A Boolean is stored as a boolean and any
	 * other value is cast to String; commit writes before the next line runs.
	 */
	private void prefs(int key, Object value) {
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), (String) value).commit();
	}

	/** The main-menu button starts the service; the service registers the recorder and its alarm. */
	private ServiceController<pmw_recorder_service> startFromMainMenu() {
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		while (shadowOf(app).getNextStartedService() != null);
		main.findViewById(ViewIds.recorderButton).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(pmw_recorder_service.class.getName(), started.getComponent().getClassName());
		// The service is created and handed the captured intent with flags 0 and start id 1.
		return Robolectric.buildService(pmw_recorder_service.class, started).create().startCommand(0, 1);
	}

	private int samples() {
		// The size of the first state's knownList serves as the sample count, read under the
		// recorder's lock. It is 0 while no states exist.
		synchronized (pmw_recorder.lock) {
			for (Object state : pmw_recorder.instance.states.values())
				return ((ProcessSettings) state).knownList.size();
			return 0;
		}
	}

	/** Fires the recorder's alarm and waits for the sample it takes. */
	private void tick() {
		AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// The recorder must already have scheduled its alarm.
		assertNotNull(alarm);
		final int before = samples();
		shadowOf(am).fireAlarm(alarm);
		// A null instance also ends the wait, since a recording with a length limit stops itself
		// during a tick.
		waitFor(() -> pmw_recorder.instance == null || samples() > before);
		idle();
	}

	@Test
	public void startRecorderTicksAndRecordsWithNotification() throws Exception {
		prefs(R.string.prefs_record_exact, true);
		prefs(R.string.prefs_notify_on_boot, true);
		prefs(R.string.prefs_wifi, true); // refused by the unpaid build's gate
		int[] freqs = { 1512000, 384000, 1188000, 1026000 };
		for (int core = 0; core < 3; core++)
			sh("echo " + freqs[core] + " > /sys/devices/system/cpu/cpu" + core + "/cpufreq/scaling_cur_freq");
		Process sleep = new ProcessBuilder("sleep", "300").start();
		try {
			ServiceController<pmw_recorder_service> service = startFromMainMenu();
			assertTrue(pmw_recorder.isRegistered());
			AlarmManager am = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
			// The recorder's alarm repeats every 10000 ms.
			assertEquals(10000, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
			Notification notification = shadowOf(service.get()).getLastForegroundNotification();
			assertEquals(app.getString(StringIds.bF), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(app.getString(StringIds.bv) + " "));
			// Tapping the notification opens pmw_main_popup.
			assertEquals(pmw_main_popup.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

			tick();
			tick();
			pmw_recorder r = pmw_recorder.instance;
			// Process states are keyed by pid, so the sleep started above has its own entry,
			// labelled with its command name.
			ProcessSettings proc = (ProcessSettings) r.states.get((int) sleep.pid());
			assertEquals("sleep", proc.label);
			assertEquals(2, proc.knownList.size());
			assertEquals(2, proc.excludedList.size());
			for (int core = 0; core < 4; core++) // each core's own frequency in tenths of MHz, in both samples
				assertEquals(java.util.Arrays.asList(freqs[core] / 10, freqs[core] / 10), ((ProcessSettings) r.states.get(-16 - core)).knownList);
			// The -64 state and the auxiliary -128 state each got one entry per tick.
			assertEquals(2, ((ProcessSettings) r.states.get(-64)).knownList.size());
			assertEquals(2, ((ProcessSettings) r.auxStates.get(-128)).knownList.size());
			// No auxiliary state is kept under -129.
			assertNull(r.auxStates.get(-129));
		} finally {
			// The sleep is ended here, not in a tearDown, so it dies whatever the outcome.
			sleep.destroy();
			sleep.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void stopRecorderSavesRecordingAndToasts() {
		startFromMainMenu();
		// The start name is read before stopping, because the saved file is named after it.
		String name = pmw_recorder.getStartName();
		tick();
		tick();
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		// A second click on the same button stops the recorder.
		main.findViewById(ViewIds.recorderButton).performClick();
		assertFalse(pmw_recorder.isRegistered());
		File saved = new File(dir, name + ".txt");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(saved.exists());
		// The toast joins the stopped message, the saved message and the file's path with single
		// spaces.
		assertEquals(app.getString(StringIds.recordingStopped) + " " + app.getString(R.string.pmw_recording_saved) + " " + saved.getPath(),
				ShadowToast.getTextOfLatestToast());
		assertEquals(pmw_recorder_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void recordingWithLengthLimitStopsByItself() {
		// With the limit set to "10", the recorder is still registered after one tick and stops
		// itself after the second.
		prefs(R.string.prefs_record_duration, "10");
		startFromMainMenu();
		String name = pmw_recorder.getStartName();
		tick();
		assertTrue(pmw_recorder.isRegistered());
		tick();
		waitFor(() -> !pmw_recorder.isRegistered() && new File(dir, name + ".txt").exists());
		// Stopping itself also stops the service.
		waitFor(() -> shadowOf(app).getNextStoppedService() != null);
	}

	private void writeRecording(Date start, String... lines) throws Exception {
		FileWriter w = new FileWriter(new File(dir, NAME.format(start) + ".txt"));
		// Total Recording is 2000 when lines are given and 0 otherwise. Lines end in CRLF.
		w.write("header\r\n\r\nRefresh Rate: 1000\r\nTotal Recording: " + (lines.length == 0 ? 0 : 2000) + "\r\n");
		for (String line : lines)
			w.write(line + "\r\n");
		w.close();
	}

	@Test
	public void recordingsListShowsNewestFirstOpensAnalyzerAndDeletesByAge() throws Exception {
		long now = System.currentTimeMillis(), day = 86400000L;
		// Ages run from half a day to 40 days, so each delete item below removes exactly one more
		// file.
		long[] ages = { day / 2, day * 3 / 2, day * 3, day * 10, day * 20, day * 40 };
		for (long age : ages)
			writeRecording(new Date(now - age), "a 5 : 1|2 3|4 5|6");
		pmw_analyzer_list list = Robolectric.buildActivity(pmw_analyzer_list.class).setup().get();
		TableLayout table = (TableLayout) list.findViewById(ViewIds.recordingTable);
		waitFor(() -> table.getChildCount() == ages.length);
		String newest = NAME.format(new Date(now - ages[0]));
		// The newest recording is listed first, with its length in brackets.
		assertTrue(((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText().toString().startsWith(newest + " (20s)"));

		table.getChildAt(0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(app.getPackageName() + ".pmw_analyzer", open.getComponent().getClassName());
		// The analyzer is given the full path of the recording file.
		assertEquals(dir.getPath() + "/" + newest + ".txt", open.getStringExtra("ccc71.pmw.recording"));

		int[] items = { ViewIds.mDeleteOlderMonth, ViewIds.mDeleteOlder2Weeks, ViewIds.mDeleteOlderWeek, ViewIds.mDeleteOlder2Days, ViewIds.mDeleteOlderDay };
		for (int i = 0; i < items.length; i++) {
			list.onContextItemSelected(new RoboMenuItem(items[i]));
			// Older than a month removes the 40-day file and leaves 5; two weeks removes the
			// 20-day one (4); a week the 10-day one (3); two days the 3-day one (2); a day the
			// 1.5-day one (1).
			assertEquals(ages.length - 1 - i, dir.list().length);
		}
		assertTrue(new File(dir, newest + ".txt").exists());
		// A recording with no lines is removed by delete-all as well.
		writeRecording(new Date(now - day * 5));
		list.onContextItemSelected(new RoboMenuItem(ViewIds.mDeleteAll));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void recordingsListPutsCurrentFirstAndDeletesOne() throws Exception {
		writeRecording(new Date(System.currentTimeMillis() - 100000), "a 5 : 1|2 3|4");
		startFromMainMenu();
		pmw_analyzer_list list = Robolectric.buildActivity(pmw_analyzer_list.class).setup().get();
		TableLayout table = (TableLayout) list.findViewById(ViewIds.recordingTable);
		// The current recording takes the first row, and the file on disk is the third child.
		waitFor(() -> table.getChildCount() == 3);
		assertEquals(app.getString(ResourceIds.current_recording), ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(0)).getText());
		// the unpaid build refuses the current recording
		table.getChildAt(0).performClick();
		assertEquals(app.getString(ResourceIds.current_recording_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		View row = table.getChildAt(2);
		// A touch-down on the row comes before the delete item, so the list knows which recording
		// is meant.
		row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onContextItemSelected(new RoboMenuItem(ViewIds.mDelete));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void unpaidGateSendsAnalyzerWithoutRecordingToTheList() {
		startFromMainMenu();
		// With only create and no recording extra, the analyzer sends the user to the list and
		// finishes.
		pmw_analyzer analyzer = Robolectric.buildActivity(pmw_analyzer.class).create().get();
		assertEquals(app.getPackageName() + ".pmw_analyzer_list", shadowOf(analyzer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(analyzer.isFinishing());
	}

	private pmw_analyzer openAnalyzer(String name) {
		Intent intent = new Intent().putExtra("ccc71.pmw.recording", dir.getPath() + "/" + name + ".txt");
		pmw_analyzer analyzer = Robolectric.buildActivity(pmw_analyzer.class, intent).setup().get();
		TableLayout processes = (TableLayout) analyzer.findViewById(LayoutIds.analyzer_process_table);
		// The wait covers the background load: the graph must be built and at least one process
		// row shown.
		waitFor(() -> analyzer.primaryGraph != null && processes.getChildCount() > 0);
		return analyzer;
	}

	@Test
	public void analyzerDrawsGraphsAndTableAndFocusesARow() throws Exception {
		Date start = new Date(System.currentTimeMillis() - 3600000);
		// Two process series, one core-frequency series (-16), a screen series (-128) and a
		// battery series (-256).
		writeRecording(start, "busy 100 : 300|5000 200|5100 100|5200", "idle 200 : 1|800 0|800 0|800",
				"Frequency0 -16 : 50000|0 60000|0 70000|0", "Screen -128 : 1 1 2", "Battery -256 : 90 89 88");
		pmw_analyzer analyzer = openAnalyzer(NAME.format(start));
		assertEquals(4, analyzer.primaryGraph.getSeriesCount()); // busy, idle, core, total
		assertEquals(View.VISIBLE, analyzer.secondaryGraph.getVisibility());
		assertEquals(View.VISIBLE, analyzer.stateGraph.getVisibility());
		assertNotNull(analyzer.batteryGraph);
		assertNotNull(analyzer.batteryGraph.seriesMap.get(-256));
		TableLayout processes = (TableLayout) analyzer.findViewById(LayoutIds.analyzer_process_table);
		// Only the two process series get rows in the table.
		assertEquals(2, processes.getChildCount());
		TableRow busy = (TableRow) processes.getChildAt(0);
		// A row's id is the process id from the recording.
		assertEquals(100, busy.getId());
		busy.performClick();
		assertEquals(100, analyzer.pendingAction);
		// The clicked row becomes the pending action, and its label turns opaque white.
		assertEquals(0xFFFFFFFF, ((TextView) busy.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	public void analyzerMenusReloadStepHideAndZoom() throws Exception {
		long now = System.currentTimeMillis();
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			// Recordings from three, two and one hour ago, so names[0] is the oldest. The middle
			// one is opened; next moves to the newer file, and previous twice moves to the oldest.
			Date d = new Date(now - (3 - i) * 3600000L);
			names[i] = NAME.format(d);
			writeRecording(d, "busy 100 : 300|1 200|1 100|1", "idle 200 : 1|1 0|1 0|1");
		}
		pmw_analyzer analyzer = openAnalyzer(names[1]);
		shadowOf(analyzer).clickMenuItem(ViewIds.mNext);
		assertTrue(analyzer.recordingName.endsWith(names[2] + ".txt"));
		shadowOf(analyzer).clickMenuItem(ViewIds.mPrevious);
		shadowOf(analyzer).clickMenuItem(ViewIds.mPrevious);
		assertTrue(analyzer.recordingName.endsWith(names[0] + ".txt"));
		shadowOf(analyzer).clickMenuItem(ViewIds.mReload);
		TableLayout processes = (TableLayout) analyzer.findViewById(LayoutIds.analyzer_process_table);
		waitFor(() -> processes.getChildCount() == 2);

		// hide one process through its row's context menu
		View idle = processes.getChildAt(1);
		// The long press opens this row's context menu, so the hide item applies to idle.
		assertTrue(idle.performLongClick());
		analyzer.onContextItemSelected(new RoboMenuItem(ViewIds.mHideProcess));
		waitFor(() -> processes.getChildCount() == 1);
		analyzer.onContextItemSelected(new RoboMenuItem(ViewIds.mShowAllProcesses));
		waitFor(() -> processes.getChildCount() == 2);
		// hide below a level: idle used 0.05 % of the 20 s, busy 30 %
		analyzer.onContextItemSelected(new RoboMenuItem(ViewIds.mHide0_1));
		waitFor(() -> processes.getChildCount() == 1);
		// Busy, id 100, is the row that remains.
		assertEquals(100, processes.getChildAt(0).getId());

		// Zoom sets the graph's scale and stores the same value as the font scale.
		analyzer.onContextItemSelected(new RoboMenuItem(ViewIds.mZoom3));
		assertEquals(3f, analyzer.primaryGraph.getScale(), 0f);
		assertEquals(3f, pmw_settings.getFontScale(app), 0f);
		boolean autoMax = pmw_settings.getAutoMax(app);
		// Auto-max flips the stored setting from whatever it was.
		analyzer.onContextItemSelected(new RoboMenuItem(ViewIds.mAutoMax));
		assertEquals(!autoMax, pmw_settings.getAutoMax(app));

		// The menu's list item opens pmw_analyzer_list.
		shadowOf(analyzer).clickMenuItem(ViewIds.mRecordingList);
		assertEquals(app.getPackageName() + ".pmw_analyzer_list", shadowOf(analyzer).getNextStartedActivity().getComponent().getClassName());
	}
}
