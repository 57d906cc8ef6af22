/*
 * Drives the tweak screens the way a user does and then checks the device files they changed.
 * Those files are read, written and run through the helpers statically imported from AppState.
 * Background work is awaited with waitFor conditions on file contents, toasts or view counts
 * rather than fixed delays. Both voltage tests share UV and KERNEL_UV with the written, applied
 * and asKernel helpers: after the app writes plain numbers, the kernel's formatted table is put
 * back and reloaded. The rules section checks the stepping logic on its own, without a screen.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.PropEntry;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;

/**
 * The tweaks tabs as a user opens them, on the stand-in phone's /sys, /system and /sdcard.
 */
@RunWith(RobolectricTestRunner.class)
public class TweaksJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * CPU + n + FREQ forms the cpufreq directory of core n, e.g. CPU + 3 + FREQ is
	 * /sys/devices/system/cpu/cpu3/cpufreq/.
	 */
	static final String CPU = "/sys/devices/system/cpu/cpu";
	static final String FREQ = "/cpufreq/";
	static final String INIT_D = "/system/etc/init.d/";
	static final String UV = CPU + 0 + FREQ + "UV_mV_table";
	/**
	 * Read once when the class loads, from the copy under stubs/device/root. It keeps the kernel's
	 * original formatted lines even after the app overwrites UV.
	 */
	static final String KERNEL_UV = read("stubs/device/root" + UV);
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs inside the AppState rule, since JUnit rules wrap the @Before methods.
		tools("cp", "du");
	}

	// ---- jobs ----

	@Test
	public void tweaksOpenOnTheNamedTabAndGiveShortcuts() {
		// Tab id 3 opens the "cpu" tab and id 6 the "sd" tab.
		assertEquals("cpu", tweaks(3).tabHost.getCurrentTabTag());
		assertEquals("sd", tweaks(6).tabHost.getCurrentTabTag());
		// the main menu, monitor and widget name the screen by the package's class name
		Intent named = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".pmw_tweaks");
		assertNotNull(app.getPackageManager().resolveActivity(named, 0));

		Activity host = Robolectric.buildActivity(pmw_tweaks.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		Intent target = shadowOf(host).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut must point at the same component the other screens name by string.
		assertEquals(named.getComponent(), target.getComponent());
		Activity killer = Robolectric.buildActivity(pmw_memory_tweak.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		target = shadowOf(killer).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The memory-killer shortcut opens the tweaks host on tab id 8 rather than targeting
		// pmw_memory_tweak itself.
		assertEquals(8, target.getIntExtra("ccc71.pmw.tweak_id", -1));

		// without root the build.prop tab (1) is left out and the later tabs move down one place
		ShellCommand.suAvailable = false;
		pmw_tweaks noRoot = tweaks(3);
		assertEquals("cpu", noRoot.tabHost.getCurrentTabTag());
		// Id 3 still shows "cpu" but at index 2. The requested build.prop tab, id 1, no longer
		// exists, so that request shows "info".
		assertEquals(2, noRoot.tabHost.getCurrentTab());
		assertEquals("info", tweaks(1).tabHost.getCurrentTabTag());
	}

	@Test
	public void infoShowsProcessorCpuinfoAndKernel() throws Exception {
		pmw_info info = Robolectric.buildActivity(pmw_info.class).setup().get();
		String[] cpuinfo = read("/proc/cpuinfo").split("\n");
		// The processor view shows the first /proc/cpuinfo line without its "Processor\t: "
		// prefix; the cpu_info text starts with the second line.
		assertEquals(cpuinfo[0].replaceFirst("Processor\t: ", ""), text(info, ViewIds.processor));
		assertTrue(text(info, ViewIds.cpu_info).startsWith(cpuinfo[1]));
		assertEquals(read("/proc/version").trim(), text(info, ViewIds.version).trim());
	}

	@Test
	public void buildPropIsBackedUpListedAndEdited() throws Exception {
		at_build build = Robolectric.buildActivity(at_build.class).setup().get();
		TableLayout table = (TableLayout) build.findViewById(LayoutIds.build_table);
		// Counts lines with exactly one '=' and a key without spaces. With limit -1, "a=" still
		// splits into 2 parts and counts, "a=b=c" gives 3 and is skipped, and a comment without
		// '=' gives 1.
		long properties = read("/system/build.prop").lines().filter(l -> l.split("=", -1).length == 2 && !l.split("=")[0].contains(" ")).count();
		waitFor(() -> table.getChildCount() == properties);
		// Opening the tab first copies build.prop unchanged to build.original in buildDir.
		assertEquals(read("/system/build.prop"), read(build.buildDir + "build.original"));

		// each change is written to /system/build.prop, which is read-only again afterwards
		row(table, "ro.build.id").getChildAt(0).performClick();
		((EditText) latestDialog().findViewById(LayoutIds.property_value)).setText("TEST1");
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		finish();
		// value reads the text in the second child of the row's third cell.
		assertEquals("TEST1", value(table, "ro.build.id"));
		assertTrue(read("/system/build.prop").contains("\nro.build.id=TEST1\n"));
		assertEquals(app.getString(ResourceIds.text_build_changed), ShadowToast.getTextOfLatestToast());
		// The second cell opens the per-entry dialog; its neutral button restores the value from
		// the backup, JZO54K.
		row(table, "ro.build.id").getChildAt(1).performClick();
		click(latestDialog(), AlertDialog.BUTTON_NEUTRAL); // revert
		finish();
		assertEquals("JZO54K", value(table, "ro.build.id"));
		assertTrue(read("/system/build.prop").contains("\nro.build.id=JZO54K\n"));

		build.findViewById(LayoutIds.button_add).performClick();
		((EditText) latestDialog().findViewById(LayoutIds.property_name)).setText("tw.added");
		((EditText) latestDialog().findViewById(LayoutIds.property_value)).setText("1");
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		finish();
		assertEquals(properties + 1, table.getChildCount());
		assertTrue(read("/system/build.prop").endsWith("\ntw.added=1\n"));

		row(table, "ro.build.display.id").getChildAt(1).performClick();
		// An entry that was in the original file is flagged as deleted rather than removed, so its
		// row can still be found below.
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE); // an original entry is marked for removal
		finish();
		assertTrue(((PropEntry) row(table, "ro.build.display.id").getChildAt(1).getTag()).deleted);
		String saved = read("/system/build.prop");
		assertFalse(saved.contains("ro.build.display.id="));
		// "test -w" exits with 0 only for a writable path, so a non-zero status means /system is
		// read-only again.
		assertNotEquals(0, sh("test -w /system"));

		// a property without a name is refused
		build.findViewById(LayoutIds.button_add).performClick();
		((EditText) latestDialog().findViewById(LayoutIds.property_value)).setText("2");
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		finish();
		// Neither the table nor the file changes when the name is empty.
		assertEquals(properties + 1, table.getChildCount());
		assertEquals(saved, read("/system/build.prop"));
	}

	@Test
	public void buildPropPresetsBackupAndLoad() throws Exception {
		at_build build = Robolectric.buildActivity(at_build.class).setup().get();
		TableLayout table = (TableLayout) build.findViewById(LayoutIds.build_table);
		waitFor(() -> table.getChildCount() > 0);
		String original = read("/system/build.prop");

		// the presets stay refused while the settings are locked
		build.findViewById(LayoutIds.button_backup).performClick();
		// The backup list's fourth item, index 3, is one of the presets; it must be refused with
		// the locked toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(app.getString(StringIds.settings_locked), ShadowToast.getTextOfLatestToast());

		build.findViewById(LayoutIds.button_fs).performClick();
		File dir = new File(build.buildDir);
		// Exactly one backup file besides build.original must exist after the save. Only the start
		// of the toast is compared.
		waitFor(() -> dir.list((d, n) -> n.startsWith("build.") && !n.equals("build.original")).length == 1
				&& ShadowToast.getTextOfLatestToast().startsWith(app.getString(StringIds.buildPropSaved)));

		// A copy of the current file plus one extra line, placed beside the backups so that the
		// file browser lists it.
		Files.write(new File(dir, "other.prop").toPath(), (original + "tw.loaded=1\n").getBytes(StandardCharsets.UTF_8));
		build.findViewById(LayoutIds.button_sd).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		GridView files = find(browser.getWindow().getDecorView(), GridView.class);
		int position = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (files.getAdapter().getItem(i).toString().endsWith("other.prop"))
				position = i;
		files.performItemClick(null, position, position);
		waitFor(() -> app.getString(StringIds.buildPropUpdated).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(read("/system/build.prop").endsWith("tw.loaded=1\n"));
	}

	@Test
	public void cpuShowsLiveStateAndAppliesGovernorAndLimits() throws Exception {
		// A boot setting is stored before the screen opens; leaving the screen then writes the
		// 99pmwcpu script checked at the end.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_boot_cpu), "2").commit();
		ActivityController<pmw_cpu> controller = Robolectric.buildActivity(pmw_cpu.class).setup();
		pmw_cpu cpu = controller.get();
		idle();
		// Four core views are expected, one per cpuN directory.
		assertEquals(4, ((ViewGroup) cpu.findViewById(ViewIds.cpu_cores)).getChildCount());
		assertEquals(pmw_settings.formatTemperature(cpu, 41), text(cpu, ViewIds.temperature));
		assertEquals(Formatter.formatFrequency(1512000), text(cpu, ViewIds.max_freq));
		Spinner governors = (Spinner) cpu.findViewById(ViewIds.governor_spinner);
		assertEquals("ondemand", governors.getSelectedItem());

		int performance = ((android.widget.ArrayAdapter<String>) governors.getAdapter()).getPosition("performance");
		// The listener is called directly with the position of "performance", as a user selection
		// would.
		governors.getOnItemSelectedListener().onItemSelected(governors, null, performance, performance);
		// Only cpu3, the fourth core, is checked, so the governor must reach past cpu0.
		waitFor(() -> read(CPU + 3 + FREQ + "scaling_governor").trim().equals("performance"));

		// the minimum bar sets the minimum
		SeekBar min = (SeekBar) cpu.findViewById(ViewIds.min_freq_bar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(min).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(min);
		// Progress counts from the lowest frequency: 700000 - 384000 = 316000. The app snaps
		// 700000 to the available step 702000, the same nearestFreq result checked in the rules
		// section.
		drag.onProgressChanged(min, 700000 - 384000, true);
		drag.onStopTrackingTouch(min);
		waitFor(() -> read(CPU + 2 + FREQ + "scaling_min_freq").trim().equals("702000")
				&& text(cpu, ViewIds.min_freq).equals(Formatter.formatFrequency(702000)));
		// Moving the minimum leaves the maximum at 1512000.
		assertEquals("1512000", read(CPU + 0 + FREQ + "scaling_max_freq").trim());

		// the maximum's arrows step one frequency down and up
		cpu.findViewById(ViewIds.max_freq_down).performClick();
		// One step down from 1512000 is 1458000, and the up arrow then returns to 1512000.
		waitFor(() -> read(CPU + 1 + FREQ + "scaling_max_freq").trim().equals("1458000"));
		cpu.findViewById(ViewIds.max_freq_up).performClick();
		waitFor(() -> read(CPU + 1 + FREQ + "scaling_max_freq").trim().equals("1512000"));

		// Pausing triggers the boot script, which must hold both the governor and the new minimum.
		controller.pause();
		waitFor(() -> new File(INIT_D + "99pmwcpu").exists());
		String script = read(INIT_D + "99pmwcpu");
		assertTrue(script, script.contains("performance") && script.contains("702000"));
		controller.stop().destroy();
	}

	@Test
	public void frequencyTimesShowTimePerFrequencyAndReset() throws Exception {
		pmw_frequencies times = Robolectric.buildActivity(pmw_frequencies.class).setup().get();
		idle();
		TableLayout table = (TableLayout) times.findViewById(R.id.frequency_table);
		// header, separator, offline row and bar, then a row and a bar per frequency
		assertEquals(4 + 2 * 12, table.getChildCount());
		TableRow header = (TableRow) table.getChildAt(0);
		// Header column 4 reads CPU3, so columns 1 to 4 name CPU0 to CPU3.
		assertEquals("CPU3", ((TextView) header.getChildAt(4)).getText().toString());
		TableRow lowest = (TableRow) table.getChildAt(4);
		// Row index 4 is the first frequency row: the lowest step, 384000, with 1842110 in its
		// time column.
		assertEquals(Formatter.formatFrequency(384000), ((TextView) lowest.getChildAt(0)).getText().toString());
		assertEquals(Formatter.formatMillis(1842110), ((TextView) lowest.getChildAt(1)).getText().toString());
		assertTrue(((TextView) lowest.getChildAt(5)).getText().length() > 0);

		times.findViewById(R.id.button_reset).performClick();
		// The table is rebuilt directly after the reset, so the zeroed times show without waiting.
		times.buildTable();
		lowest = (TableRow) table.getChildAt(4);
		assertEquals(Formatter.formatMillis(0), ((TextView) lowest.getChildAt(1)).getText().toString());
	}

	@Test
	public void memoryShowsBucketsAndStorage() throws Exception {
		ActivityController<pmw_memory> controller = Robolectric.buildActivity(pmw_memory.class).setup();
		pmw_memory memory = controller.get();
		waitFor(() -> text(memory, ViewIds.text_used).length() > 0 && text(memory, ViewIds.ih).length() > 0);
		controller.pause();
		// The second field of the first /proc/meminfo line; the five buckets must not add up to
		// more than it.
		long kernel = Long.parseLong(read("/proc/meminfo").split("\n")[0].split(" +")[1]);
		assertTrue(memory.usedMemory.time + memory.cachedMemory.time + memory.buffersMemory.time
				+ memory.freeMemory.time + memory.otherMemory.time <= kernel);
		assertEquals(5, memory.memoryItems.size());
		String apps = exec("du -s /data/app").split("\\s+")[0];
		// The used text must match the first field of "du -s /data/app", formatted as a decimal
		// size.
		assertEquals(Formatter.formatSizeDecimal(Integer.parseInt(apps)), text(memory, ViewIds.text_used));
	}

	@Test
	public void memoryKillerShowsPresetsProcessesAndWritesOnLeaving() throws Exception {
		// Minfree counts 4 KB pages, so 2048 pages = 8 MB, 3072 = 12 MB, and so on up to 8192 = 32
		// MB, as the expected bar values below show.
		sh("echo 2048,3072,4096,6144,7168,8192 > /sys/module/lowmemorykiller/parameters/minfree");
		sh("mount -o remount,rw /system; echo '#' > " + INIT_D + "99pmwautokill; mount -o remount,ro /system");
		ActivityController<pmw_memory_tweak> controller = Robolectric.buildActivity(pmw_memory_tweak.class).setup();
		pmw_memory_tweak killer = controller.get();
		int[] mb = {8, 12, 16, 24, 28, 32};
		for (int i = 0; i < 6; i++)
			assertEquals(mb[i], ((SeekBar) killer.findViewById(pmw_memory_tweak.seekBarIds[i][1])).getProgress());

		// Clicking the first bar's label cell shows that bar's process table.
		killer.findViewById(pmw_memory_tweak.seekBarIds[0][0]).performClick();
		TableLayout processes = (TableLayout) killer.findViewById(pmw_memory_tweak.seekBarIds[0][3]);
		assertEquals(View.VISIBLE, processes.getVisibility());
		waitFor(() -> processes.getChildCount() > 0);

		// The preset chosen through the context menu raises the last bar to 128 MB.
		killer.onContextItemSelected(new RoboMenuItem(ViewIds.ch));
		assertEquals(128, ((SeekBar) killer.findViewById(pmw_memory_tweak.seekBarIds[5][1])).getProgress());
		controller.pause();
		// In pages: 8, 16, 32, 64, 96 and 128 MB times 256 pages per MB, e.g. 128 * 256 = 32768.
		String written = "2048,4096,8192,16384,24576,32768";
		waitFor(() -> read("/sys/module/lowmemorykiller/parameters/minfree").trim().equals(written)
				&& read(INIT_D + "99pmwautokill").contains(written));
	}

	@Test
	public void voltageTableStepsEditsFilesAndResets() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_boot_cpu), "2").commit();
		// With no saved voltage files and no reset file, the file list later has one entry and the
		// reset button starts as "reset all".
		sh("rm -rf /sdcard/pmw/voltages");
		CpuManager.deleteResetFile(app);
		ActivityController<pmw_voltage_table> controller = Robolectric.buildActivity(pmw_voltage_table.class).setup();
		pmw_voltage_table volt = controller.get();
		TableLayout table = (TableLayout) volt.findViewById(ViewIds.table);
		// Twelve rows, one per frequency; the buttons array runs from the lowest frequency (950
		// mV) to the highest (1250 mV).
		waitFor(() -> table.getChildCount() == 12);
		assertEquals(Formatter.formatVoltage(950), volt.buttons[0].getText().toString());
		assertEquals(Formatter.formatVoltage(1250), volt.buttons[11].getText().toString());

		// the lowest frequency's up arrow, then all rows one step down (the file lists the highest first)
		ViewGroup bottom = (ViewGroup) ((ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0)).getChildAt(1);
		bottom.getChildAt(2).performClick();
		// The lowest frequency rises 950 to 975, and it is the last value written because the file
		// lists the highest frequency first.
		assertEquals("1250 1225 1200 1150 1125 1100 1075 1050 1025 1000 975 975", applied(volt));
		volt.findViewById(ViewIds.minus_button).performClick();
		String stepped = "1225 1200 1175 1125 1100 1075 1050 1025 1000 975 950 950";
		// Every value drops by 25, e.g. 1250 to 1225 and 975 to 950.
		assertEquals(stepped, applied(volt));

		// saved to a file; a typed value and a bar moved to 1010 mV (snapped to 1000) go out with the next step
		volt.findViewById(ViewIds.save_button).performClick();
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		File saved = new File("/sdcard/pmw/voltages/" + app.getString(StringIds.default_file_name));
		waitFor(() -> saved.exists() && read(saved.getPath()).contains(stepped));
		volt.buttons[1].performClick();
		find(latestDialog().getWindow().getDecorView(), EditText.class).setText("900");
		click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Formatter.formatVoltage(900), volt.buttons[1].getText().toString());
		shadowOf(volt.seekBars[0]).getOnSeekBarChangeListener().onProgressChanged(volt.seekBars[0], 1010 - volt.minVoltage, true);
		assertEquals(Formatter.formatVoltage(1000), volt.buttons[0].getText().toString());
		volt.findViewById(ViewIds.plus_button).performClick();
		// Plus adds 25 to the stepped values: buttons[1] goes from the typed 900 to 925, and
		// buttons[0] from 1000 to 1025.
		assertEquals("1250 1225 1200 1150 1125 1100 1075 1050 1025 1000 925 1025", applied(volt));

		// loaded back from the file
		volt.findViewById(ViewIds.apply_button).performClick();
		GridView files = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		// Item 0 is the only file, the one saved above.
		files.performItemClick(null, 0, 0);
		assertEquals(stepped, written());
		// the loaded table is applied once more when it is shown
		waitFor(() -> app.getString(StringIds.load_success).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
		asKernel(volt, stepped);

		// "reset all" keeps the voltages of now for a later "reset saved"
		Button reset = (Button) volt.findViewById(ViewIds.reset_button);
		assertEquals(app.getString(StringIds.reset_all), reset.getText().toString());
		reset.performClick();
		waitFor(() -> app.getString(StringIds.reset_saved).equals(((Button) volt.findViewById(ViewIds.reset_button)).getText().toString()));
		// The reset file in the app's data directory holds the voltages current when reset was
		// pressed.
		assertTrue(read(ccc71.utils.android.PlatformCompat.getInstance().getDataDir(app) + "/resetVoltage").contains(stepped));

		controller.pause();
		waitFor(() -> new File(INIT_D + "99pmwcpu").exists());
		// Pausing writes the boot script with the loaded voltages.
		assertTrue(read(INIT_D + "99pmwcpu").contains(stepped));
		controller.stop().destroy();
	}

	/**
	 * Waits until the app has written voltages and returns them once they are applied. The kernel
	 * shows them again as "NNNmhz: V mV" lines, which the stand-in's plain file does not do by
	 * itself (the app re-reads the table right after it writes), so the test restores them.
	 */
	@Test
	public void voltageTableListedLowestFirstIsWrittenBackInTheSameOrder() throws Exception {
		List<String> lines = Arrays.asList(KERNEL_UV.trim().split("\n"));
		Collections.reverse(lines);
		// Writes the kernel table with its lines reversed, so the lowest frequency comes first.
		Files.write(new File(UV).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		pmw_voltage_table volt = Robolectric.buildActivity(pmw_voltage_table.class).setup().get();
		waitFor(() -> ((TableLayout) volt.findViewById(ViewIds.table)).getChildCount() == 12);
		volt.findViewById(ViewIds.minus_button).performClick();
		// Each value drops by 25 from 950 975 ... 1250 and keeps the file's low-to-high order.
		assertEquals("925 950 975 1000 1025 1050 1075 1100 1125 1175 1200 1225", written());
	}

	String applied(pmw_voltage_table volt) throws Exception {
		// Waits for the app's plain write, then for its dialog to close, before restoring the
		// kernel format and reloading.
		String volts = written();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		asKernel(volt, volts);
		return volts;
	}

	static String written() {
		// The kernel format contains "mhz"; the app's write replaces it with 12 space-separated
		// numbers.
		waitQuietly(() -> !read(UV).contains("mhz") && read(UV).trim().split(" +").length == 12);
		return read(UV).trim();
	}

	static void asKernel(pmw_voltage_table volt, String volts) throws Exception {
		String[] v = volts.split(" +"), lines = KERNEL_UV.split("\n");
		StringBuilder kernel = new StringBuilder();
		for (int i = 0; i < lines.length; i++)
			kernel.append(lines[i].replaceAll(": \\d+ mV", ": " + v[i] + " mV")).append('\n');
		Files.write(new File(UV).toPath(), kernel.toString().getBytes(StandardCharsets.UTF_8));
		// The private loader is called by reflection with true so that CpuManager re-reads the
		// rewritten file.
		Method load = CpuManager.class.getDeclaredMethod("loadVoltageTables", boolean.class);
		load.setAccessible(true);
		load.invoke(new CpuManager(), true);
		volt.voltageTable = new CpuManager().copyVoltageTable();
		// The screen's table is replaced and redrawn so that the next step starts from the
		// reloaded values.
		volt.refreshTable();
	}

	@Test
	public void sdShowsFoldersAndWritesReadAheadAndScheduler() throws Exception {
		File root = android.os.Environment.getExternalStorageDirectory();
		// 1000 blocks with 600 free. At the 4 KB block size the header is used blocks 400 * 4 =
		// 1600 KB.
		ShadowStatFs.registerStats(root, 1000, 600, 600);
		new File(root, "big").mkdirs();
		Files.write(new File(root, "big/f").toPath(), new byte[300000]);
		new File(root, "small").mkdirs();
		Files.write(new File(root, "small/f").toPath(), new byte[10000]);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_boot_sd), "2").commit();
		ActivityController<pmw_sd> controller = Robolectric.buildActivity(pmw_sd.class).setup();
		pmw_sd sd = controller.get();
		TableLayout folders = (TableLayout) sd.findViewById(ViewIds.folderTable);
		waitFor(() -> folders.getChildCount() == 2);
		assertEquals("big", ((TextView) ((TableRow) folders.getChildAt(0)).getChildAt(0)).getText().toString());
		// Folder size in KB: (300000 + 4096) / 1024 = 296 in integer division, the file bytes plus
		// one 4096-byte directory. The larger folder is listed first.
		assertEquals(Formatter.formatSizeDecimal((300000 + 4096) / 1024), ((TextView) ((TableRow) folders.getChildAt(0)).getChildAt(1)).getText().toString());
		assertEquals(Formatter.formatSizeDecimal(400 * 4), text(sd, ViewIds.sd_header));

		Spinner readAhead = (Spinner) sd.findViewById(ViewIds.read_ahead_spinner);
		// List position 3 must write 512 to mmcblk0's read_ahead_kb.
		readAhead.getOnItemSelectedListener().onItemSelected(readAhead, null, 3, 3);
		waitFor(() -> read("/sys/block/mmcblk0/queue/read_ahead_kb").trim().equals("512"));
		Spinner scheduler = (Spinner) sd.findViewById(ViewIds.io_scheduler_spinner);
		int deadline = ((android.widget.ArrayAdapter<String>) scheduler.getAdapter()).getPosition("deadline");
		scheduler.getOnItemSelectedListener().onItemSelected(scheduler, null, deadline, deadline);
		waitFor(() -> read("/sys/block/mmcblk1/queue/scheduler").trim().equals("deadline"));
		controller.pause();
		// Pausing writes both boot scripts, for the read-ahead and for the scheduler.
		waitFor(() -> new File(INIT_D + "99pmwsdcache").exists() && new File(INIT_D + "99pmwioscheduler").exists());
		assertTrue(read(INIT_D + "99pmwsdcache").contains("\"512\" > /sys/block/mmcblk0/queue/read_ahead_kb"));
		assertTrue(read(INIT_D + "99pmwioscheduler").contains("'deadline' > /sys/block/mmcblk0/queue/scheduler"));
	}

	// ---- rules ----

	@Test
	public void frequencyStepsFollowTheAvailableList() {
		CpuManager cpu = new CpuManager(app, true);
		// 650000 is not an available step and resolves to 702000. nextFreqAbove stays at 1512000
		// at the top. floorFreq returns the step below, e.g. 1458000 gives 1350000, and stays at
		// 384000 at the bottom.
		assertEquals(702000, cpu.nearestFreq(650000));
		assertEquals(486000, cpu.nextFreqAbove(384000));
		assertEquals(1512000, cpu.nextFreqAbove(1512000));
		assertEquals(1350000, cpu.floorFreq(1458000));
		assertEquals(384000, cpu.floorFreq(384000));
	}

	@Test
	public void minfreeBarsStayInOrder() {
		pmw_memory_tweak killer = Robolectric.buildActivity(pmw_memory_tweak.class).setup().get();
		SeekBar second = (SeekBar) killer.findViewById(pmw_memory_tweak.seekBarIds[1][1]);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(second).getOnSeekBarChangeListener();
		second.setProgress(2);
		drag.onProgressChanged(second, 2, true);
		// The bar is held between its neighbours: 2 is raised to 8 and 100 is capped at 16. The
		// label shows 16 MB as 16 * 1024 KB.
		assertEquals(8, second.getProgress());
		second.setProgress(100);
		drag.onProgressChanged(second, 100, true);
		assertEquals(16, second.getProgress());
		assertEquals(Formatter.formatSize(16 * 1024), text(killer, pmw_memory_tweak.seekBarIds[1][2]));
	}

	// ---- helpers ----

	pmw_tweaks tweaks(int tab) {
		// The tab id goes in through the tweak_id extra; idle lets the host finish its queued tab
		// setup.
		pmw_tweaks tweaks = Robolectric.buildActivity(pmw_tweaks.class, new Intent().putExtra("ccc71.pmw.tweak_id", tab)).setup().get();
		idle();
		return tweaks;
	}

	static TableRow row(TableLayout table, String key) {
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			// Matches on the PropEntry key stored in the row's first cell; the method returns null
			// if no row has that key.
			if (((PropEntry) row.getChildAt(0).getTag()).key.equals(key))
				return row;
		}
		return null;
	}

	static String value(TableLayout table, String key) {
		TableRow row = row(table, key);
		// Gives "" for a missing row; otherwise the text in the second child of the third cell.
		return row == null ? "" : ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(1)).getText().toString();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles after the click so that the work the dialog button queued has run before the
		// caller checks.
		idle();
	}
}
