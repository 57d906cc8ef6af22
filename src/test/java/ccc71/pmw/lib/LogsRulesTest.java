/*
 * Checks the log viewer's rules for single lines by calling pmw_logcat's methods directly instead
 * of feeding its log file. setUp opens the viewer limited to pid 99999 and waits for its reader.
 * Tests then either build line views with createLogView, which puts them into the static
 * logContainer, or add raw lines to the reader's line list under its lock and call
 * addPendingLines. tearDown destroys the activity and waits until the reader is gone.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.LogsJobsTest.color;
import static ccc71.pmw.lib.AppState.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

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

import ccc71.utils.ccc71_text_view;

/**
 * The rules under the log viewer: the level of each line form and its colour, the level and text
 * filters, and the limit of 2000 lines. The viewer is opened for a pid that logs nothing, so only
 * the lines given here are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsRulesTest {
	@Rule
	public final AppState fresh = new AppState();

	private Application app;
	private ActivityController<pmw_logcat> controller;
	private pmw_logcat log;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(pmw_logcat.class, new Intent().putExtra("ccc71.pmw.pid", "99999")).setup();
		log = controller.get();
		// The reader must exist before the tests use log.reader.getLines().
		waitFor(() -> log.reader != null);
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		// Awaited so that no reader outlives its test.
		waitFor(() -> log.reader == null);
	}

	@Test
	public void eachLineFormGetsItsLevelAndColour() throws Exception {
		String[] lines = { "01-15 09:00:01.104 I/Vold(99999): up", "01-15 09:00:01.104 D/Vold(99999): up",
				"01-15 09:00:01.104 W/Vold(99999): up", "01-15 09:00:01.104 E/Vold(99999): up",
				"01-15 09:00:01.104 F/Vold(99999): up", "01-15 09:00:01.104 V/Vold(99999): up",
				"W/09:00:01.104 loaded from a file", "short" };
		// Level ids: V 0, I 1, D 2, W and the file form "W/" 3, E and F 4, and a line that matches
		// no form 5.
		int[] ids = { 1, 2, 3, 4, 4, 0, 3, 5 };
		// Verbose lines and unparsed lines both get colour 0.
		int[] colours = { pmw_settings.getAccentColor(app), pmw_settings.getSecondaryColor(app), pmw_settings.getWarningColor(app),
				pmw_settings.getDangerColor(app), pmw_settings.getDangerColor(app), 0, pmw_settings.getWarningColor(app), 0 };
		for (int i = 0; i < lines.length; i++) {
			ccc71_text_view v = log.createLogView(lines[i]);
			assertEquals(lines[i], ids[i], v.getId());
			assertEquals(lines[i], colours[i], color(v));
		}
		// a line of one pid shows time and message only
		assertEquals("09:00:01.104 up", log.createLogView(lines[0]).getFullText());
		assertEquals("09:00:01.104 loaded from a file", log.createLogView(lines[6]).getFullText());
		// a measured line given new text is wrapped again
		ccc71_text_view v = log.createLogView(lines[7]);
		int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(width, height);
		v.setText("first\r\nsecond");
		// Measured at 400 px before and after setText, so the second measure has to take up the
		// new text.
		v.measure(width, height);
		final List<String> drawn = new ArrayList<>();
		// A Canvas that records drawText calls shows the CRLF text drawn as two separate lines.
		v.draw(new Canvas() {
			@Override public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
		});
		assertEquals(List.of("first", "second"), drawn);
	}

	@Test
	public void aLevelHidesTheLowerIdsAndTheTextFilterOnlyAppliesAlone() throws Exception {
		// Added in order, so the container holds them newest first: unparsed, error, warning,
		// debug, info, verbose.
		log.createLogView("01-15 09:00:01.104 V/A(99999): verbose");
		log.createLogView("01-15 09:00:01.104 I/A(99999): info");
		log.createLogView("01-15 09:00:01.104 D/A(99999): debug");
		log.createLogView("01-15 09:00:01.104 W/A(99999): warning");
		log.createLogView("01-15 09:00:01.104 E/A(99999): error");
		log.createLogView("unparsed");
		// Debug level hides ids below 2, verbose 0 and info 1, but keeps the unparsed line with id
		// 5.
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_level_debug));
		assertEquals("[unparsed, 09:00:01.104 error, 09:00:01.104 warning, 09:00:01.104 debug]", visible().toString());
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_level_all));
		assertEquals(6, visible().size());

		log.filterText = "warn";
		log.applyFilters();
		// applyFilters with a filterText set still leaves all six visible; applyFilter applies the
		// text on its own, leaving the one warning.
		assertEquals(6, visible().size());
		log.applyFilter();
		assertEquals("[09:00:01.104 warning]", visible().toString());
		// a new line is filtered as it comes
		log.createLogView("01-15 09:00:01.104 W/A(99999): another warning");
		assertEquals("[09:00:01.104 another warning, 09:00:01.104 warning]", visible().toString());
		// choosing a level drops the text filter
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_level_error));
		assertNull(log.filterText);
		assertEquals("[unparsed, 09:00:01.104 error]", visible().toString());
	}

	@Test
	public void theViewKeepsTheNewest2000LinesAndDropsItsOwnStartLines() throws Exception {
		add(0, 1995);
		assertEquals(1995, pmw_logcat.logContainer.getChildCount());
		// A START line carrying x.at_logcat is the viewer's own launch, so it is dropped and the
		// count stays at 1995.
		synchronized (log.reader.getLines()) {
			log.reader.getLines().add("01-15 09:00:01.104 I/ActivityManager(99999): START intent has extras x.at_logcat");
		}
		log.addPendingLines();
		assertEquals(1995, pmw_logcat.logContainer.getChildCount());
		add(1995, 2005);
		assertEquals(2000, pmw_logcat.logContainer.getChildCount());
		assertEquals("09:00:01.104 line 2004", text(0));
		assertEquals("09:00:01.104 line 5", text(1999));
	}

	private void add(int from, int to) {
		// The lines are added under the list's lock, which the reader shares; idling then runs
		// what addPendingLines posted.
		synchronized (log.reader.getLines()) {
			for (int i = from; i < to; i++)
				log.reader.getLines().add("01-15 09:00:01.104 I/T(99999): line " + i);
		}
		log.addPendingLines();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(int i) {
		return ((ccc71_text_view) pmw_logcat.logContainer.getChildAt(i)).getFullText();
	}

	private static ArrayList<String> visible() {
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < pmw_logcat.logContainer.getChildCount(); i++)
			if (pmw_logcat.logContainer.getChildAt(i).getVisibility() == View.VISIBLE)
				lines.add(text(i));
		return lines;
	}
}
