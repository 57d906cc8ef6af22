/*
 * Checks under Robolectric that a recording saved by pmw_recorder loads back with its start time,
 * rate, length and series. It also checks that shiftStart crops the series and moves the start,
 * and that ScreenMonitor reports a screen change once. saveAndLoad writes five states and returns
 * a second recorder filled from the file, so the first two tests assert only on the loaded copy.
 */
package ccc71.pmw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ccc71.pmw.process.ProcessSettings;
import ccc71.pmw.process.StatsHelper;
import ccc71.utils.phone.monitor.ScreenMonitor;

/** The rules the recorder and analyzer rest on: the recording file both ways, crop, state changes. */
@RunWith(RobolectricTestRunner.class)
public class RecorderRulesTest {
	@Rule
	public final AppState fresh = new AppState();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Puts a ProcessSettings into the map under its mode, with one known and one excluded value
	 * per sample; a null excluded array leaves that list as constructed.
	 */
	private static ProcessSettings state(HashMap map, int mode, String label, Integer[] known, Integer[] excluded) {
		ProcessSettings st = new ProcessSettings();
		st.mode = mode;
		st.label = label;
		st.knownList.addAll(Arrays.asList(known));
		if (excluded != null)
			st.excludedList.addAll(Arrays.asList(excluded));
		map.put(mode, st);
		return st;
	}

	/**
	 * Returns the first state with the label, in the map's iteration order, or null; after
	 * loading, the two "app" entries are expected to be one.
	 */
	private static ProcessSettings byLabel(HashMap map, String label) {
		for (Object o : map.values())
			if (((ProcessSettings) o).label.equals(label))
				return (ProcessSettings) o;
		return null;
	}

	/** Saves a three-sample recording (10 s apart) and loads it back into a fresh recorder. */
	private pmw_recorder saveAndLoad(Date start) {
		pmw_recorder rec = new pmw_recorder();
		rec.startTime = start;
		// Set to 10000 and read back by getRefreshRate as 10, which with three samples gives the
		// length of 20 asserted below.
		rec.refreshSeconds = 10000;
		state(rec.states, 100, "app", new Integer[] { 30, 20, 10 }, new Integer[] { 500, 510, 520 });
		state(rec.states, 101, "app", new Integer[] { 1, 2, 3 }, new Integer[] { 5, 5, 5 });
		state(rec.states, 200, "svc", new Integer[] { 0, 0, 4 }, new Integer[] { 100, 100, 100 });
		state(rec.states, -64, "Temperature", new Integer[] { 40, 41, 42 }, new Integer[] { 0, 0, 0 });
		// The screen state goes to auxStates and has no excluded series.
		state(rec.auxStates, -128, "Screen", new Integer[] { 1, 1, 2 }, null);
		rec.saveRecording(app, false);

		pmw_recorder loaded = new pmw_recorder();
		loaded.loadRecording(app, fileOf(start).getPath());
		return loaded;
	}

	private File fileOf(Date start) {
		// The name is the start time formatted to the second, so it has to match the name
		// saveRecording used for this path to resolve.
		return new File(pmw_settings.getRecordingsDir(app), new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(start) + ".txt");
	}

	@Test
	public void recordingFileReadsBackWhatWasWritten() {
		Date start = new Date(1700000000000L);
		pmw_recorder rec = saveAndLoad(start);
		assertTrue(fileOf(start).exists());
		assertEquals(start, rec.getStartTime());
		assertEquals(10, rec.getRefreshRate());
		// Length is (samples - 1) × rate: (3 - 1) × 10 = 20.
		assertEquals(20, rec.getRecordingLength());
		assertEquals("20s", pmw_recorder.readRecordingLength(fileOf(start).getPath()));
		assertTrue(rec.hasFullData());
		// processes of the same name are merged, CPU and memory alike
		ProcessSettings app2 = byLabel(rec.getStates(), "app");
		assertEquals(Arrays.asList(31, 22, 13), app2.knownList);
		assertEquals(Arrays.asList(505, 515, 525), app2.excludedList);
		// order is the sum of the merged CPU series: 31 + 22 + 13 = 66.
		assertEquals(66, app2.order);
		// the total sums the processes; temperatures are kept apart, in tenths of the unit
		ProcessSettings total = (ProcessSettings) rec.getStates().get(0);
		// Entry 0 is the total of app 100, app 101 and svc 200, e.g. 10 + 3 + 4 = 17 and 500 + 5 +
		// 100 = 605; the temperature's 40 is not added in.
		assertEquals(Arrays.asList(31, 22, 17), total.knownList);
		assertEquals(Arrays.asList(605, 615, 625), total.excludedList);
		assertEquals(Arrays.asList(400, 410, 420), ((ProcessSettings) rec.getStates().get(-64)).knownList);
		assertEquals(Arrays.asList(1, 1, 2), ((ProcessSettings) rec.getAuxStates().get(-128)).knownList);
	}

	@Test
	public void cropKeepsTheSelectionAndMovesTheStart() {
		Date start = new Date(1700000000000L);
		pmw_recorder rec = saveAndLoad(start);
		// Keeps samples 1 through 2, so the start moves one 10 s step and the length drops to 10.
		rec.shiftStart(1, 2);
		assertEquals(new Date(start.getTime() + 10000), rec.getStartTime());
		assertEquals(10, rec.getRecordingLength());
		ProcessSettings app2 = byLabel(rec.getStates(), "app");
		assertEquals(Arrays.asList(22, 13), app2.knownList);
		assertEquals(Arrays.asList(515, 525), app2.excludedList);
		// order is recomputed from the kept samples: 22 + 13 = 35.
		assertEquals(35, app2.order);
		assertEquals(Arrays.asList(1, 2), ((ProcessSettings) rec.getAuxStates().get(-128)).knownList);
		// Cropping to sample 0 of the already cropped series leaves the start where it was and one
		// value.
		rec.shiftStart(0, 0);
		assertEquals(new Date(start.getTime() + 10000), rec.getStartTime());
		assertEquals(Arrays.asList(22), app2.knownList);
	}

	@Test
	public void stateMonitorMarksEachChangeOnce() {
		ScreenMonitor screen = new ScreenMonitor(app, "Screen");
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			// The broadcast reaches the monitor only when the main looper runs its queue.
			shadowOf(Looper.getMainLooper()).idle();
			int changed = screen.takeState();
			// takeState returns the new state, 2 here, once and 0 on the next call.
			assertEquals(2, changed);
			assertEquals(0, screen.takeState());
			// Under key -128 a state maps to the monitor's colour and state 0 to no colour.
			assertEquals(ScreenMonitor.getColor(2), StatsHelper.getGraphColor(-128, changed));
			assertEquals(0, StatsHelper.getGraphColor(-128, 0));
		} finally {
			// In finally so the receiver is removed even when an assertion fails.
			screen.unregister(app);
		}
	}
}
