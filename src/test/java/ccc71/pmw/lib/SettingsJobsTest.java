/*
 * Drives pmw_settings under Robolectric as a user would: opening it from the main menu, a widget
 * or the boot shortcut, showing each header fragment, changing lists and checkboxes through their
 * listeners and picking colours. The tests then read the stored values back through the static
 * pmw_settings getters and check the files, components and started activities these changes
 * produce. Widgets are faked by binding provider infos to the shadow AppWidgetManager, and the
 * static pmw_settings.widgetId selects the widget a PrefsWidget fragment edits. Background work is
 * awaited with waitFor from AppState; the last tests check the conversion, default and migration
 * rules behind the screens.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ccc71.pmw.backup.CpuManager;
import ccc71.utils.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Header fragments are nested classes of pmw_settings, so a fragment's class name is this
	 * prefix plus its simple name.
	 */
	private static final String FRAGMENT = "ccc71.pmw.lib.pmw_settings$";
	/**
	 * Headers expected in the normal list; PrefsSupport and PrefsWidget are checked on their own,
	 * PrefsWidget appearing only with a widget id.
	 */
	private static final String[] HEADER_FRAGMENTS = { "PrefsGeneral", "PrefsMain", "PrefsMonitor",
			"PrefsMonitorListView", "PrefsMonitorColors", "PrefsMonitorUsage", "PrefsAutoKill",
			"PrefsNotifications", "PrefsRecording", "PrefsRecordingItems", "PrefsLogcat",
			"PrefsActiveTweaks", "PrefsTweaksGovs", "PrefsTweaksScreenOff" };
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sp = PreferenceManager.getDefaultSharedPreferences(app);
		// the changelog is shown once per version: mark it seen so it does not cover the screens
		sp.edit().putString("InstalledVersion", "1.0").commit();
	}

	private pmw_settings open(Intent intent) {
		// setup runs the activity through create, start, resume and visible, so its fragments are
		// attached before a test looks them up.
		return Robolectric.buildActivity(pmw_settings.class, intent).setup().get();
	}

	private Intent settingsIntent() {
		return new Intent(app, pmw_settings.class);
	}

	/** Opens one header's fragment the way a phone opens a header: as its own settings screen. */
	private PreferenceFragment fragment(String name) {
		return fragment(open(settingsIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FRAGMENT + name)), name);
	}

	private static PreferenceFragment fragment(pmw_settings s, String name) {
		// Matches on the full class name and fails the test instead of returning null when the
		// fragment is not shown.
		for (Fragment f : s.getFragmentManager().getFragments())
			if (f.getClass().getName().equals(FRAGMENT + name))
				return (PreferenceFragment) f;
		throw new AssertionError(name + " not shown");
	}

	private <T extends Preference> T pref(PreferenceFragment f, int key) {
		@SuppressWarnings("unchecked")
		T p = (T) f.findPreference(app.getString(key));
		assertNotNull(app.getString(key), p);
		return p;
	}

	/** What the user's pick in a list or a checkbox does: the listener decides, then the value is stored. */
	private static void choose(ListPreference p, String value) {
		Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
		// A listener returning false vetoes the pick as Android does, so setValue is skipped and
		// nothing is stored.
		if (listener == null || listener.onPreferenceChange(p, value))
			p.setValue(value);
	}

	/** A tap on a checkbox: the listener decides, then the box flips; then the click listener runs. */
	private static void tap(Preference p) {
		if (p instanceof CheckBoxPreference) {
			CheckBoxPreference box = (CheckBoxPreference) p;
			Preference.OnPreferenceChangeListener listener = box.getOnPreferenceChangeListener();
			// The proposed value is the opposite of the current state; a refusal leaves the box
			// unchanged.
			if (listener == null || listener.onPreferenceChange(box, !box.isChecked()))
				box.setChecked(!box.isChecked());
		}
		// Runs for any preference, so click-only preferences such as links are tapped with the
		// same helper.
		if (p.getOnPreferenceClickListener() != null)
			p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	private int addWidget(int layout) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), pmw_widget.class);
		info.initialLayout = layout;
		// The id is 40 plus the layout resource modulo 50, so it lies in 40..89 and a layout
		// always gets the same id.
		int id = 40 + layout % 50;
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(id, info);
		return id;
	}

	private static List<String> headerFragments(pmw_settings s) {
		List<String> result = new ArrayList<String>();
		ListAdapter adapter = s.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			result.add(String.valueOf(((PreferenceActivity.Header) adapter.getItem(i)).fragment));
		return result;
	}

	@Test
	public void settingsOpenFromMainMenuAndFromAWidgetScreenWithTheirHeaders() {
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		main.findViewById(ViewIds.settingsButton).performClick();
		// The settings button only starts an intent; that intent is replayed into a real
		// pmw_settings to read its headers.
		List<String> headers = headerFragments(open(shadowOf(main).getNextStartedActivity()));
		for (String name : HEADER_FRAGMENTS)
			assertTrue(name, headers.contains(FRAGMENT + name));
		assertTrue(headers.contains(FRAGMENT + "PrefsSupport"));
		assertFalse(headers.contains(FRAGMENT + "PrefsWidget"));

		int id = addWidget(R.layout.widget_main);
		// With the widget id extra the widget header appears and the id is copied into the static
		// widgetId.
		headers = headerFragments(open(settingsIntent().putExtra("ccc71.pmw.current_widget_id", id)));
		assertTrue(headers.contains(FRAGMENT + "PrefsWidget"));
		assertEquals(id, pmw_settings.widgetId);
	}

	@Test
	public void singlePaneScreenLoadsTheSettingsAndWidgetXml() {
		// Each row pairs a widget layout with a preference its single-pane screen is expected to
		// contain.
		int[][] layouts = { { R.layout.widget_main, R.string.prefs_graph_scale }, { R.layout.widget_main_big, R.string.prefs_display_mode },
				{ R.layout.widget_main_big_graphic, R.string.prefs_secondary_graph_color } };
		for (int[] layout : layouts) {
			Intent intent = settingsIntent().putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
					.putExtra("ccc71.pmw.current_widget_id", addWidget(layout[0]));
			pmw_settings s = open(intent);
			assertNotNull(s.findPreference(app.getString(R.string.prefs_boot_cpu)));
			assertNotNull(s.findPreference(app.getString(R.string.prefs_help_link)));
			assertNotNull(s.findPreference(app.getString(layout[1])));
			assertNotNull(s.findPreference(app.getString(R.string.prefs_graph_max)));
		}
		// widgetId is static and still set by the loop, so it is reset before the boot screen,
		// which is expected without the help link.
		pmw_settings.widgetId = -1;
		pmw_settings boot = open(settingsIntent().putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true).putExtra("ccc71.pmw.boot_settings", true));
		assertNotNull(boot.findPreference(app.getString(R.string.prefs_boot_sysctl)));
		assertNull(boot.findPreference(app.getString(R.string.prefs_help_link)));
	}

	@Test
	public void eachHeaderFragmentShowsItsPreferences() {
		for (String name : HEADER_FRAGMENTS)
			assertTrue(name, fragment(name).getPreferenceScreen().getPreferenceCount() > 0);
		int[] layouts = { R.layout.widget_main, R.layout.widget_main_big, R.layout.widget_main_big_graphic };
		for (int layout : layouts) {
			// PrefsWidget opened without an extra edits the widget in the static widgetId, set
			// here once per layout.
			pmw_settings.widgetId = addWidget(layout);
			assertNotNull(pref(fragment("PrefsWidget"), R.string.prefs_graph_height));
		}
	}

	@Test
	public void bootSettingsOpenTheBootFragmentWithScriptChoices() {
		pmw_settings s = open(settingsIntent().putExtra("ccc71.pmw.boot_settings", true));
		// The boot extra makes the activity start PrefsActiveTweaks and finish instead of staying
		// on the headers.
		Intent next = shadowOf(s).getNextStartedActivity();
		assertTrue(s.isFinishing());
		assertEquals(FRAGMENT + "PrefsActiveTweaks", next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
		PreferenceFragment f = fragment("PrefsActiveTweaks");
		ListPreference cpu = pref(f, R.string.prefs_boot_cpu);
		assertEquals(3, cpu.getEntries().length);
		assertTrue(cpu.isEnabled());
	}

	@Test
	public void changedPreferencesAreStoredAndReadByTheMainMenu() {
		choose(this.<ListPreference>pref(fragment("PrefsGeneral"), R.string.prefs_font_size), "4");
		choose(this.<ListPreference>pref(fragment("PrefsMain"), R.string.prefs_button_background), "3");
		// Font entry "4" reads back as 20 sp; the button background value is returned as stored.
		assertEquals(20f, pmw_settings.getFontSize(app), 0f);
		assertEquals(3, pmw_settings.getButtonBackground(app));
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		// The main menu applies the size in sp, so the pixel size is 20 times scaledDensity.
		assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity,
				((Button) main.findViewById(ViewIds.analyzerButton)).getTextSize(), 0.01f);
	}

	@Test
	public void widgetPreferencesAreStoredPerWidget() {
		int id = addWidget(R.layout.widget_main);
		pmw_settings.widgetId = id;
		PreferenceFragment f = fragment("PrefsWidget");
		choose(this.<ListPreference>pref(f, R.string.prefs_graph_max), "3");
		choose(this.<ListPreference>pref(f, R.string.prefs_format_mode), "6");
		choose(this.<ListPreference>pref(f, R.string.prefs_boot_state), "0");
		tap(pref(f, R.string.prefs_flag));
		assertEquals(3, pmw_settings.getGraphMax(app, id));
		assertEquals(6, pmw_settings.getFormatMode(app, id));
		assertEquals(0, pmw_settings.getBootState(app, id));
		assertTrue(pmw_settings.getFlagAt(app, id));
		// Another widget id still reads the default graph max of 9, so the values are keyed per
		// widget.
		assertEquals(9, pmw_settings.getGraphMax(app, id + 1));
		assertEquals(app.getString(R.string.boot_state_off_summary), this.<ListPreference>pref(f, R.string.prefs_boot_state).getSummary().toString());
	}

	@Test
	public void iconPickedInAWidgetsSettingsIsTheIconItShows() {
		int id = addWidget(R.layout.widget_main);
		Intent intent = settingsIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FRAGMENT + "PrefsWidget").putExtra("ccc71.pmw.current_widget_id", id);
		for (int icon : new int[] { 5, 9 }) {
			ActivityController<pmw_settings> screen = Robolectric.buildActivity(pmw_settings.class, intent).setup();
			choose(this.<ListPreference>pref(fragment(screen.get(), "PrefsWidget"), R.string.prefs_graph_scale), String.valueOf(icon));
			// The widget is redrawn only on leaving, so pause and stop come before its view is
			// read.
			screen.pause().stop(); // leaving the screen redraws the widget
			View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
			// The chosen scale value indexes statusIcons; a fresh screen checks both 5 and 9.
			assertEquals(pmw_widget.statusIcons[icon], shadowOf(((ImageView) widget.findViewById(R.id.imageViewIconWidget)).getDrawable()).getCreatedFromResId());
			ImageView level = widget.findViewById(R.id.top_bar_frame).findViewById(R.id.imageViewLevel);
			assertEquals(R.drawable.battery_level_1_png, shadowOf(level.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void mainMenuSettingsOfTheWidgetOpenTheIconPackList() {
		int id = addWidget(R.layout.widget_main);
		// Run before the main menu so its settings button can pass this widget's id, as asserted
		// below.
		new pmw_widget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id }); // the host's first update
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		main.findViewById(ViewIds.settingsButton).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(id, settings.getIntExtra("ccc71.pmw.current_widget_id", -1));
		pmw_settings screen = open(settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FRAGMENT + "PrefsWidget"));
		Preference packs = pref(fragment(screen, "PrefsWidget"), R.string.prefs_icon_packs);
		assertEquals(app.getString(R.string.ps_icon_packs_title), packs.getTitle().toString());
		tap(packs);
		Intent list = shadowOf(screen).getNextStartedActivity();
		// The started intent is resolved through the package manager, so the check holds whether
		// it names the class or an action.
		assertEquals(pmw_icon_package_list.class.getName(), app.getPackageManager().resolveActivity(list, 0).activityInfo.name);
	}

	private void pickRed(Preference p) {
		tap(p);
		// The colour preference opens its dialog on tap, so the latest dialog is the picker.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		ccc71.utils.ccc71_color_view wheel = (ccc71.utils.ccc71_color_view) dialog.findViewById(ccc71.utils.ColorPickerIds.colorView);
		// a touch on the ring at angle 0 picks red, a press and release in the centre confirms it
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 184, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 184, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		// Confirming closes the dialog; callers then check the stored colour.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void colourPreferencesOpenThePickerAndStoreThePickedColour() {
		Preference text = pref(fragment("PrefsMonitorListView"), R.string.prefs_text_color);
		pickRed(text);
		// Colours are stored as "#AARRGGBB" strings and read back as ints.
		assertEquals("#FFFF0000", sp.getString(app.getString(R.string.prefs_text_color), null));
		assertEquals(0xFFFF0000, pmw_settings.getTextColor(app));
		// The summary is drawn in the picked colour itself.
		ForegroundColorSpan span = ((Spanned) text.getSummary()).getSpans(0, 1, ForegroundColorSpan.class)[0];
		assertEquals(0xFFFF0000, span.getForegroundColor());

		pickRed(pref(fragment("PrefsLogcat"), R.string.prefs_danger_color));
		assertEquals(0xFFFF0000, pmw_settings.getDangerColor(app));

		int id = addWidget(R.layout.widget_main_big_graphic);
		// The big graphic layout is used because its screen holds both graph colour preferences.
		pmw_settings.widgetId = id;
		PreferenceFragment widget = fragment("PrefsWidget");
		pickRed(pref(widget, R.string.prefs_graph_color));
		pickRed(pref(widget, R.string.prefs_secondary_graph_color));
		assertEquals(0xFFFF0000, pmw_settings.getGraphColor(app, id));
		assertEquals(0xFFFF0000, pmw_settings.getSecondaryGraphColor(app, id));
		pmw_settings.setGraphColor(app, id, 0x0800FF00); // a see-through colour keeps its alpha
		assertEquals(0x0800FF00, pmw_settings.getGraphColor(app, id));
	}

	@Test
	public void cpuBootOptionsWriteAndRemoveInitScripts() throws Exception {
		tools("cp"); // the app's start unpacks the tool that copies the scripts
		PreferenceFragment f = fragment("PrefsActiveTweaks");
		// Both scripts are written by background work, so waitFor polls for them to appear and
		// later to vanish.
		final File cpu = new File("/system/etc/init.d/99pmwcpu");
		final File sysctl = new File("/system/etc/init.d/99pmwsysctl");
		choose(this.<ListPreference>pref(f, R.string.prefs_boot_cpu), "2");
		choose(this.<ListPreference>pref(f, R.string.prefs_boot_sysctl), "2");
		waitFor(() -> cpu.exists() && sysctl.exists());
		assertEquals("2", sp.getString(app.getString(R.string.prefs_boot_cpu), null));
		// re-enabling overclocking without voltage control still removes the script, then resets the list
		ListPreference boot = pref(f, R.string.prefs_boot_cpu);
		// Set by reflection to -2 so the overclock listener below takes the case without voltage
		// control.
		org.robolectric.util.ReflectionHelpers.setStaticField(CpuManager.class, "voltageTableIndex", -2);
		// Called directly with false; the list is expected back at "0" and the cpu script gone.
		new OverclockFlagChangeListener(pmw_settings.instance, boot, new CpuManager()).onPreferenceChange(boot, false);
		assertEquals("0", boot.getValue());
		waitFor(() -> !cpu.exists());
		choose(this.<ListPreference>pref(f, R.string.prefs_boot_cpu), "0");
		choose(this.<ListPreference>pref(f, R.string.prefs_boot_sysctl), "1");
		waitFor(() -> !cpu.exists() && !sysctl.exists());
		// Sysctl mode 1 is stored as 1 while its script is removed as for mode 0.
		assertEquals(1, pmw_settings.getBootSysctlMode(app));
	}

	@Test
	public void governorTuningIsAppliedWhenTheScreenIsLeft() throws Exception {
		ActivityController<pmw_settings> c = Robolectric.buildActivity(pmw_settings.class,
				settingsIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FRAGMENT + "PrefsTweaksGovs")).setup();
		// The governor fragment named in EXTRA_SHOW_FRAGMENT is taken as the first attached
		// fragment.
		PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().getFragments().get(0);
		choose(this.<ListPreference>pref(f, R.string.prefs_wake_max_freq), "50000");
		choose(this.<ListPreference>pref(f, R.string.prefs_wake_min_freq), "80");
		// changed marks unapplied governor edits; pause clears it and the values are then polled
		// for in sampling_rate and up_threshold.
		assertTrue(c.get().changed);
		c.pause();
		assertFalse(c.get().changed);
		final File sampling = new File("/sys/devices/system/cpu/cpu0/cpufreq/ondemand/sampling_rate");
		final File up = new File("/sys/devices/system/cpu/cpu0/cpufreq/ondemand/up_threshold");
		waitFor(() -> read(sampling).trim().equals("50000") && read(up).trim().equals("80"));
	}

	@Test
	public void freeVersionKeepsTheProBoxOffAndProCheckStaysUnpaid() {
		CheckBoxPreference pro = pref(fragment("PrefsGeneral"), R.string.prefs_pro);
		// The box starts checked, the first tap clears it and the second is refused, so pro never
		// ends up enabled.
		assertTrue(pro.isChecked());
		tap(pro);
		assertFalse(pro.isChecked());
		tap(pro);
		assertFalse(pro.isChecked());
		assertFalse(pmw_settings.isProEnabled(app));
		// a tap in the free version opens the ad import screen instead
		assertEquals("ccc71.pmw.pmw_import_ads", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Cleared so this started intent is not left queued on the application for later checks.
		shadowOf(app).clearNextStartedActivities();

		// the paid build's check: no pro package on the phone, so the box is refused and the
		// click offers the store page
		pmw_settings s = pmw_settings.instance;
		// Refused because no pro package is installed.
		assertFalse(new ProPackageCheckChangeListener(s, pro).onPreferenceChange(pro, true));
		new ProPackageMissingClickListener(s).onPreferenceClick(pro);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work runs only once the main looper idles.
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=ccc71.bmw.pro"), store.getData());
	}

	@Test
	public void exclusionListResetKeepsOnlyThisApp() throws Exception {
		// Both lists hold packages other than this app, so a reset is visible.
		pmw_settings.saveIgnoredList(app, new ArrayList<String>(Arrays.asList("a.b", "c.d")));
		pmw_settings.saveTweakList(app, new ArrayList<String>(Arrays.asList("e.f")));
		tap(pref(fragment("PrefsMonitor"), R.string.prefs_custom_command));
		final List<String> own = Arrays.asList(app.getPackageName());
		// The custom command preference resets both lists in the background to just this app's
		// package.
		waitFor(() -> pmw_settings.getIgnoredList(app).equals(own) && pmw_settings.getTweakList(app).equals(own));
	}

	@Test
	public void leavingTheScreenReconfiguresBootReceiverAndUserPresent() {
		PackageManager pm = app.getPackageManager();
		ComponentName present = new ComponentName(app, pmw_user_present.class);
		// Leaving the screen sets the components; with default settings user-present is disabled.
		Robolectric.buildActivity(pmw_settings.class, settingsIntent()).setup().pause().stop();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(present));

		CheckBoxPreference killOnScreenOff = pref(fragment("PrefsAutoKill"), R.string.prefs_hide_all);
		// With hide-all on, the next leave enables both user-present and the boot receiver.
		tap(killOnScreenOff);
		assertTrue(pmw_settings.isHideAll(app));
		Robolectric.buildActivity(pmw_settings.class, settingsIntent()).setup().pause().stop();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(present));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(app, pmw_booter.class)));
	}

	@Test
	public void supportReportMailsItsFilesAndHelpOpensTheBrowser() throws Exception {
		pmw_settings s = open(settingsIntent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, FRAGMENT + "PrefsSupport"));
		// The support fragment builds a report and finishes the activity; started intents are
		// collected until the last one is a chooser.
		assertTrue(s.isFinishing());
		final List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> {
			// Each poll takes at most one started intent, so earlier intents are kept in order.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null)
				started.add(i);
			return !started.isEmpty() && Intent.ACTION_CHOOSER.equals(started.get(started.size() - 1).getAction());
		});
		Intent mail = started.get(started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The send carries four attachments, each checked to be non-empty.
		assertEquals(4, files.size());
		for (Uri file : files)
			assertTrue(file.getPath(), new File(file.getPath()).length() > 0);

		pmw_settings single = open(settingsIntent().putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true));
		// In single-pane mode help is a plain preference whose tap starts a VIEW intent and
		// finishes the screen.
		tap(single.findPreference(app.getString(R.string.prefs_help)));
		assertEquals(Intent.ACTION_VIEW, shadowOf(single).getNextStartedActivity().getAction());
		assertTrue(single.isFinishing());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void temperaturesConvertToTheChosenUnit() {
		// 37 °C is 98.6 °F in mode 1; mode 2 of the Alt conversion adds about 273.15, giving
		// 310.1, and mode 0 returns the value unchanged.
		assertEquals(98.6f, pmw_settings.convertTemperature(1, 37f), 0.05f);
		assertEquals(310.1f, pmw_settings.convertTemperatureAlt(2, 37f), 0.05f);
		assertEquals(98.6f, pmw_settings.convertTemperatureAlt(1, 37f), 0.05f);
		assertEquals(37f, pmw_settings.convertTemperature(0, 37f), 0f);
		// The unit mode defaults to 0 and is stored as a string.
		assertEquals(0, pmw_settings.getTempUnitMode(app));
		sp.edit().putString(app.getString(R.string.prefs_temp_unit), "1").commit();
		assertEquals(1, pmw_settings.getTempUnitMode(app));
	}

	@Test
	public void defaultsAndTheFreeVersionsFixedValues() {
		// Defaults with nothing stored; boot state 1 and graph max 9 apply to a widget id never
		// configured.
		assertEquals(16f, pmw_settings.getFontSize(app), 0f);
		assertEquals(16f, pmw_settings.getSecondaryFontSize(app), 0f);
		assertEquals(0, pmw_settings.getButtonBackground(app));
		assertEquals(1, pmw_settings.getBootState(app, 7));
		assertEquals(9, pmw_settings.getGraphMax(app, 7));
		// the free version ignores the stored refresh values
		sp.edit().putString(app.getString(R.string.prefs_refresh_rate), "2").commit();
		// The stored "2" is ignored: the refresh rate stays 10, the interval 60 minutes and the
		// update interval 43200 s, 12 hours.
		assertEquals(10, pmw_settings.getRefreshRate(app));
		assertEquals(60, pmw_settings.getIntervalMinutes(app));
		assertEquals(43200, pmw_settings.getUpdateIntervalSeconds(app));
	}

	@Test
	public void oldBooleanBootFlagsBecomeModes() {
		// Keys stored as booleans are read as modes, true as 1 and false as 0, and the cpu key is
		// rewritten as the string "1".
		sp.edit().putBoolean(app.getString(R.string.prefs_boot_cpu), true).putBoolean(app.getString(R.string.prefs_boot_sd), false).commit();
		assertEquals(1, pmw_settings.getBootCpuMode(app));
		assertEquals(0, pmw_settings.getBootSdMode(app));
		assertEquals("1", sp.getString(app.getString(R.string.prefs_boot_cpu), null));
	}

	@Test
	public void lowRefreshValuesGetWarningSummaries() {
		pmw_settings s = open(settingsIntent());
		Preference p = new Preference(s);
		// A widget rate of 5 colours the summary yellow, a notification rate of 4 red, and a
		// refresh of 30 gets the plain minutes summary.
		new WidgetRateListener(s).onPreferenceChange(p, "5");
		assertEquals(0xFFFFFF00, ((Spanned) p.getSummary()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		new NotificationRateListener(s).onPreferenceChange(p, "4");
		assertEquals(0xFFFF0000, ((Spanned) p.getSummary()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		new RefreshRateChangeListener(s).onPreferenceChange(p, "30");
		assertEquals(app.getString(R.string.interval_minutes_summary), p.getSummary().toString());
	}
}
