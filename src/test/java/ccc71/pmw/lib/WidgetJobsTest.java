/*
 * Robolectric tests that drive the home-screen widgets end to end, with the test acting as the
 * launcher's widget host. A test writes per-widget preferences whose keys end in the widget id. It
 * then binds the id to a provider through the shadow AppWidgetManager with place, or redraws
 * through redraw, and reads texts, drawables and bars back from the view the provider pushed.
 * setUp fixes the storage figures and available memory, so expected values can be worked out in
 * the test. CPU values are read from the same sysfs files at run time instead of being written
 * into the test. The LineRecorder shadow swaps Canvas.drawLine for a recorder, so the graph's bars
 * can be counted and measured.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowStatFs;

import ccc71.pmw.process.MemoryMonitor;
import ccc71.utils.Formatter;

/** The home-screen widgets, drawn by the app's providers for the host's widget ids. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.LineRecorder.class)
public class WidgetJobsTest {
	/**
	 * Every test class in this document declares this same AppState rule as its first field.
	 */
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Folder under which phone() reads the CPU frequency, governor and temperature, so
	 * expectations follow the device files and are not fixed numbers.
	 */
	private static final String CPU = "/sys/devices/system/cpu/cpu0/cpufreq/";
	private Application app;
	/**
	 * Shadow of the widget manager: the test installs providers, binds ids and reads back the last
	 * view built for an id.
	 */
	private ShadowAppWidgetManager host;
	/**
	 * Widget settings live here, one entry per setting and widget, with the widget id appended to
	 * the key.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		host = shadowOf(AppWidgetManager.getInstance(app));
		// Arguments are path, block count, free blocks and available blocks. The expectations use
		// the available count: /data has 400 of 1000 blocks available, which is 40% available and
		// 600 blocks used. External storage has 500 of 2000 available, which is 75% used.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 400);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 500);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// Expected memory values are taken from a MemoryMonitor built over this figure, not from
		// this number directly.
		mi.availMem = 300L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	/**
	 * Stores a string under key plus id, for example "prefs_bar_style201". commit writes
	 * synchronously, so the next draw already sees the value.
	 */
	private void set(String key, int widget, String value) {
		prefs.edit().putString(key + widget, value).commit();
	}

	/**
	 * Same as set for settings the widget reads as ints, such as graph height, min, max and scale.
	 */
	private void setInt(String key, int widget, int value) {
		prefs.edit().putInt(key + widget, value).commit();
	}

	/** Binds a widget id to a provider of the manifest and sends the update, as the launcher's host does. */
	private View place(int id, String provider, int initialLayout) {
		// The provider info is built by hand because the test plays the host; initialLayout must
		// be the layout that provider inflates.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		info.initialLayout = initialLayout;
		// The provider has to be installed before its id can be bound to it.
		host.addInstalledProvider(info);
		host.bindAppWidgetId(id, info.provider);
		// the system delivers the host's update to the provider that the manifest names
		try {
			((BroadcastReceiver) Class.forName(provider).newInstance()).onReceive(app,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		} catch (ReflectiveOperationException e) {
			// A provider name that is not a class on the test class path fails the test here
			// instead of throwing a checked exception.
			throw new AssertionError(e);
		}
		// Runs whatever the provider posted to the main looper, so the view read next is the
		// finished one.
		shadowOf(Looper.getMainLooper()).idle();
		// The view built from the last RemoteViews the provider pushed for this id.
		return host.getViewFor(id);
	}

	/** Settings changed: the caches are dropped and the widgets redrawn, as the settings screen does. */
	private View redraw(int id) {
		// No looper idling follows, so the view read back is the one pushed by the time
		// resetSettings returns.
		pmw_widget.resetSettings(app, true);
		return host.getViewFor(id);
	}

	/**
	 * If the layout has no view with this id, findViewById gives null and the cast call throws
	 * NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Compares resource ids, not pixels: the shadow remembers which resource the drawable was
	 * loaded from.
	 */
	private static int drawable(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Trims the trailing newline that sysfs files end with, so the value compares equal to the
	 * widget's text.
	 */
	private static String phone(String file) {
		return read(CPU + file).trim();
	}

	/**
	 * Gives each of the five providers its own id, 201 to 205, with the same four settings, then
	 * checks the text fields that provider's layout has.
	 */
	@Test
	public void eachProviderDrawsItsWidget() throws Exception {
		String freq = Formatter.formatFrequency(Integer.parseInt(phone("scaling_cur_freq")));
		String governor = phone("scaling_governor");
		// Only the first provider is referenced as a class; the others are named by string and
		// loaded by reflection in place.
		String[] providers = { pmw_widget.class.getName(), "com.jalvivex.pmw_widget_2x1", "com.jalvivex.pmw_widget_graph_2x1",
				"com.jalvivex.pmw_widget_graph_3x1", "com.jalvivex.pmw_widget_graph_4x1" };
		int[] layouts = { R.layout.widget_main, R.layout.widget_main_big, R.layout.widget_main_big_graphic,
				R.layout.widget_main_big_graphic, R.layout.widget_main_big_graphic };
		for (int i = 0; i < providers.length; i++) {
			// The id fixes the provider: 201 is pmw_widget, 202 the 2x1 widget and 203 to 205 the
			// three graph widgets, which the branches below rely on.
			int id = 201 + i;
			// text 1 shows the CPU frequency (type 5), text 2 the governor (type 6)
			set("prefs_bar_style", id, "5");
			set("prefs_legend_mode", id, "6");
			set("prefs_display_mode", id, "5");
			set("prefs_refresh_level", id, "6");
			// Settings must be stored before place, because the provider draws while handling the
			// update that place sends.
			View v = place(id, providers[i], layouts[i]);
			// All five providers register their ids in pmw_widget's single list of active ids.
			assertTrue(providers[i], pmw_widget.getActiveWidgetIds().contains(id));
			if (id == 201) {
				assertEquals(freq, text(v, R.id.textViewLeftWidget));
				assertEquals(governor, text(v, R.id.textViewInfoWidget));
			} else if (id == 202) {
				// The big layout shows both values twice: frequency at top right and bottom left,
				// governor at bottom right and top left.
				assertEquals(freq, text(v, R.id.pmw_text_top_right));
				assertEquals(governor, text(v, R.id.pmw_text_bottom_right));
				assertEquals(freq, text(v, R.id.pmw_text_bottom_left));
				assertEquals(governor, text(v, R.id.pmw_text_top_left));
			} else {
				assertEquals(freq, text(v, R.id.widget_data_1));
				assertEquals(governor, text(v, R.id.widget_data_2));
				// A graph widget must have drawn a bitmap into its graph image, not just set its
				// texts.
				assertNotNull(((ImageView) v.findViewById(R.id.widget_graph)).getDrawable());
			}
		}
		// the first widget started the service
		assertEquals(pmw_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Switches the left text of one widget through data types 0 to 12 and compares each one with
	 * the value computed the same way from the device figures.
	 */
	@Test
	public void eachDataTypeShowsItsPhoneValue() throws Exception {
		int id = 301;
		place(id, pmw_widget.class.getName(), R.layout.widget_main);
		// Types 1 and 8 depend on its availableMemory and totalMemory; type 8 is used memory,
		// total minus available.
		MemoryMonitor ram = new MemoryMonitor(app);
		// Indexed by type. Type 9 is /data used: (1000 - 400) * 4 = 2400 is passed to formatSize.
		// Type 10 is external used: (2000 - 500) * 4 = 6000.
		String[] expected = {
			null, // 0: CPU load, checked by its form
			Formatter.formatSize(ram.availableMemory),
			"0/0", // 2: no app processes run on the stand-in's activity manager
			Formatter.formatSize(400 * 4), // 3: /data free (400 blocks of 4 kB)
			Formatter.formatSize(500 * 4), // 4: SD free
			Formatter.formatFrequency(Integer.parseInt(phone("scaling_cur_freq"))),
			phone("scaling_governor"),
			pmw_settings.formatTemperatureFor(pmw_settings.getTempUnitMode(app), Integer.parseInt(phone("cpu_temp"))),
			Formatter.formatSize(ram.totalMemory - ram.availableMemory),
			Formatter.formatSize((1000 - 400) * 4),
			Formatter.formatSize((2000 - 500) * 4),
			Formatter.formatSize(0), Formatter.formatSize(0) }; // 11, 12: no external SD is mounted
		// The bound 12 must match the 13 entries of expected.
		for (int type = 0; type <= 12; type++) {
			set("prefs_bar_style", id, String.valueOf(type));
			String shown = text(redraw(id), R.id.textViewLeftWidget);
			// CPU load changes from draw to draw, so only its form is checked, digits followed by
			// a percent sign.
			if (type == 0)
				assertTrue(shown, shown.matches("\\d+%"));
			else
				assertEquals("type " + type, expected[type], shown);
		}
		// with percentages the storage types show the share instead
		prefs.edit().putBoolean("prefs_flag" + id, true).commit();
		set("prefs_bar_style", id, "3");
		// With the flag set, type 3 shows the available share of /data: 400 of 1000 blocks gives
		// 40%.
		assertEquals("40%", text(redraw(id), R.id.textViewLeftWidget));
		set("prefs_bar_style", id, "10");
		// Type 10 shows the used share of external storage: (2000 - 500) / 2000 gives 75%.
		assertEquals("75%", text(redraw(id), R.id.textViewLeftWidget));
	}

	/**
	 * Checks the default look first, then two rounds of setting changes, each followed by a
	 * redraw.
	 */
	@Test
	public void settingsChangeTheLooks() throws Exception {
		int id = 401;
		// No settings are stored for this id yet, so the widget draws with its defaults.
		View v = place(id, pmw_widget.class.getName(), R.layout.widget_main);
		// defaults: style 6 with both bars
		assertNotNull(v.findViewById(R.id.bottom_bar_frame));
		assertNotNull(v.findViewById(R.id.top_bar_frame));

		setInt("prefs_graph_height", id, 1); // style 1: small layout, black text
		setInt("prefs_graph_max", id, 3); // top bar: /data free (40%)
		setInt("prefs_graph_min", id, 0); // no bottom bar
		set("prefs_color_mode", id, "0"); // the icon shows the status icon
		// Scale 3 matches status_icon_3 asserted below, which shows because colour mode 0 puts the
		// status icon in the icon view.
		setInt("prefs_graph_scale", id, 3);
		v = redraw(id);
		// The expected image comes from pmw_widget's own imageIds table, not a resource name, so
		// the assertion follows that table.
		assertEquals(pmw_widget.imageIds[1][1], drawable(v, R.id.imageViewRightWidget));
		assertEquals(Color.BLACK, ((TextView) v.findViewById(R.id.textViewLeftWidget)).getCurrentTextColor());
		assertEquals(R.drawable.status_icon_3, drawable(v, R.id.imageViewIconWidget));
		// findViewById gives null, so the bottom frame is not in the view tree at all rather than
		// hidden.
		assertNull(v.findViewById(R.id.bottom_bar_frame));
		// Inside the frame, the first child is a group whose second child is the progress bar.
		ViewGroup bar = (ViewGroup) ((ViewGroup) v.findViewById(R.id.top_bar_frame)).getChildAt(0);
		// 40 is /data's available share, 400 of 1000 blocks.
		assertEquals(40, ((ProgressBar) bar.getChildAt(1)).getProgress());

		set("prefs_graph_color", id, "#FFFF0000");
		set("prefs_boost_level", id, "20");
		set("prefs_color_mode", id, "6"); // the icon shows the CPU frequency as text
		v = redraw(id);
		TextView left = v.findViewById(R.id.textViewLeftWidget);
		assertEquals(Color.RED, left.getCurrentTextColor());
		// The boost level is applied as a scaled size: 20 * scaledDensity pixels, within 0.01.
		assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity, left.getTextSize(), 0.01f);
		// In colour mode 6 the icon image is gone and the frequency is shown as text in
		// textViewTextWidget.
		assertEquals(View.GONE, v.findViewById(R.id.imageViewIconWidget).getVisibility());
		assertEquals(Formatter.formatFrequency(Integer.parseInt(phone("scaling_cur_freq"))), text(v, R.id.textViewTextWidget));
	}

	/**
	 * Steps the shortcut action through values 0 to 12, clicks the shortcut button and checks
	 * which activity and intent action each value launches.
	 */
	@Test
	public void clickActionsStartWhatTheyName() {
		int id = 501;
		place(id, pmw_widget.class.getName(), R.layout.widget_main);
		String[] started = { "pmw_tweaker_kill_all ccc71.pmw.KILLALL", "pmw_monitor", "pmw_tweaker_kill_all ccc71.pmw.KILLORSTART",
				"pmw_tweaker_recorder ccc71.pmw.UPDATE_WIDGET", "pmw_tweaker_recorder ccc71.pmw.RECORDER", "pmw_analyzer",
				"pmw_settings", "pmw_apps", "pmw_tweaks", "pmw_main", "pmw_main_popup", "pmw_terminal", "pmw_logcat" };
		for (int action = 0; action <= 12; action++) {
			set("prefs_format_mode", id, String.valueOf(action));
			redraw(id).findViewById(R.id.button_shortcut).performClick();
			Intent intent = shadowOf(app).getNextStartedActivity();
			// Builds "class" or "class action" with the package prefix removed, the same form as
			// the entries of started.
			String got = intent.getComponent().getClassName().replace("ccc71.pmw.lib.", "")
					+ (intent.getAction() != null ? " " + intent.getAction() : "");
			assertEquals("action " + action, started[action], got);
			// Each launch carries the id of the widget that was clicked; -1 would mean the extra
			// is missing.
			assertEquals(id, intent.getIntExtra("ccc71.pmw.current_widget_id", -1));
			// The intent must resolve, so the launched activity is one the package manager knows.
			assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		}
		// the icon has its own action
		set("prefs_align_mode", id, "6");
		// With prefs_align_mode set to 6, the icon's button, button_fixup2, opens pmw_settings.
		redraw(id).findViewById(R.id.button_fixup2).performClick();
		assertEquals(pmw_settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Starts pmw_service with two widgets placed, finds its repeating alarm and fires it by hand
	 * to see the graph grow. Then deletes one widget.
	 */
	@Test
	public void refreshAlarmUpdatesWidgetsAndDeleteRemovesOne() throws Exception {
		int graph = 601, plain = 602;
		place(graph, "com.jalvivex.pmw_widget_graph_2x1", R.layout.widget_main_big_graphic);
		place(plain, pmw_widget.class.getName(), R.layout.widget_main);
		// Runs onCreate, then onStartCommand with flags 0 and start id 1, which schedules the
		// refresh alarm.
		Robolectric.buildService(pmw_service.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Picks the alarm whose saved intent targets a class ending in pmw_widget_scheduler; if
		// there are several, the last one wins.
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().endsWith("pmw_widget_scheduler"))
				alarm = a;
		assertNotNull(alarm);
		// The refresh rate is in seconds; the alarm interval is in milliseconds.
		assertEquals(pmw_settings.getRefreshRate(app) * 1000L, alarm.getIntervalMs());

		// each refresh draws the graph again with one bar more (the 2 other lines are its frame)
		int bars = 0;
		// The first tick only sets the baseline bar count; the second must draw exactly one more
		// bar.
		for (int tick = 0; tick < 2; tick++) {
			LineRecorder.lines.clear();
			// Sends the alarm's PendingIntent, as the alarm manager would when the alarm is due.
			alarm.operation.send();
			finish();
			// For example, 3 lines on the first tick are 1 bar, so the second tick must record 4
			// lines, which is 2 bars.
			if (tick > 0)
				assertEquals(bars + 1, LineRecorder.lines.size() - 2);
			bars = LineRecorder.lines.size() - 2;
			assertTrue(bars > 0);
		}

		// A delete carries a single id in EXTRA_APPWIDGET_ID, not the id array that updates use.
		new pmw_widget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, plain));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the deleted id leaves the active list; the graph widget stays.
		assertFalse(pmw_widget.getActiveWidgetIds().contains(plain));
		assertTrue(pmw_widget.getActiveWidgetIds().contains(graph));
	}

	/** Records the lines drawn on a canvas: the graph widget draws its bars with them. */
	@Implements(Canvas.class)
	public static class LineRecorder extends ShadowLegacyCanvas {
		/**
		 * Static, so it outlives each Canvas shadow; the lists are never cleared by the shadow
		 * itself, so tests clear it before the draw they count.
		 */
		static final List<float[]> lines = Collections.synchronizedList(new ArrayList<float[]>());

		/**
		 * Only the end points are kept; nothing is drawn and the paint is ignored. Other Canvas
		 * calls keep ShadowLegacyCanvas's behaviour.
		 */
		@Implementation
		protected void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lines.add(new float[] { x0, y0, x1, y1 });
		}
	}

	/**
	 * Feeds three /data points, 10%, 90% and 50% available, and checks the graph is scaled between
	 * the lowest and highest point rather than from 0 to 100.
	 */
	@Test
	public void graphScalesBetweenLowestAndHighestPoint() {
		int id = 701;
		set("prefs_display_mode", id, "3"); // /data free share: scaled
		int[] free = { 100, 900, 500 }; // of 1000 blocks: 10%, 90%, 50%
		// Registered before place, so the first point drawn is 10%.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, free[0], free[0]);
		place(id, "com.jalvivex.pmw_widget_graph_2x1", R.layout.widget_main_big_graphic);
		// Each updateWidgets adds one point; lines are cleared before each draw, so only the last
		// draw, with all three points, remains.
		for (int i = 1; i < free.length; i++) {
			ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, free[i], free[i]);
			LineRecorder.lines.clear();
			pmw_widget.updateWidgets(app);
		}
		float density = app.getResources().getDisplayMetrics().density;
		// Graph size is 72 by 144 dp rounded to the nearest pixel, and the bar is 2 dp truncated.
		// At density 1 this gives height 72, width 144 and bar 2, so the newest bar starts at x =
		// 140.
		int height = (int) (72 * density + 0.5f), width = (int) (144 * density + 0.5f), bar = (int) (2 * density);
		// 2 frame lines, then one bar per point from the newest (50%) to the oldest (10%)
		List<float[]> bars = LineRecorder.lines.subList(2, LineRecorder.lines.size());
		// One bar per point, three in all.
		assertEquals(3, bars.size());
		float[] newest = bars.get(0), highest = bars.get(1), lowest = bars.get(2);
		// The newest point sits at the right edge, two bar widths in.
		assertEquals(width - 2 * bar, newest[0], 0f);
		// 50% lies halfway between 10% and 90%: (50 - 10) / (90 - 10) = 0.5, so y = height -
		// height / 2, which is 36 at density 1, within 1 pixel.
		assertEquals(height - height / 2, newest[1], 1f);
		// The highest point, 90%, reaches the top, y = 0.
		assertEquals(0, highest[1], 0f);
		assertEquals(height, lowest[1], 0f);
		// The lowest point, 10%, starts and ends at the bottom, so its bar has no length.
		assertEquals(height, lowest[3], 0f);
	}
}
