/*
 * Drives the log viewer, the terminal and the sysctl tab through Robolectric activity controllers,
 * and checks what each shows, writes to files under /data/log, /sdcard/pmw and /proc/sys, and
 * keeps in the sysctl_values table. Every activity opened through open goes into the opened list,
 * so tearDown closes whatever a test left open. Closing a log viewer also waits for its reader to
 * end and clears the static logContainer, which all the line helpers read. Many checks pass a
 * condition to waitFor, because logs, commands, folders and sysctl writes are handled in the
 * background.
 */
package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.cache.DatabaseManager;
import ccc71.utils.ccc71_text_view;

/**
 * The log viewer, the terminal and the sysctl tab, run against the stand-in phone's logcat, dmesg,
 * su and /proc/sys.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsJobsTest {
	/**
	 * Every test in the class runs under this rule; waitFor, read, tools, finish and field are the
	 * statically imported helpers of the same class.
	 */
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * The phone's log file in logcat mode; appendLog adds lines to it, and clear is expected to
	 * leave it empty.
	 */
	private static final String LOGCAT = "/data/log/logcat.txt";
	/**
	 * The kernel log file; once kernel mode has shown its lines, the test expects this file to be
	 * empty.
	 */
	private static final String DMESG = "/data/log/dmesg.txt";
	/**
	 * The folder that the save buttons of both the viewer and the terminal write to; each test
	 * expects to find exactly one file there.
	 */
	private static final String LOG_DIR = "/sdcard/pmw/logs";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in the order they were opened; close(Activity) removes its entry, and the
	 * boot-script test pauses the last entry directly.
	 */
	private final ArrayList<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() throws Exception {
		// This uses the controller overload, so each log viewer's reader is awaited and
		// logContainer is reset.
		for (ActivityController<?> c : opened)
			close(c);
	}

	// ---- log viewer

	@Test
	public void logViewerShowsColouredLinesNewestFirstAndOnlyThePidItWasOpenedFor() throws Exception {
		// Opening the viewer through the main menu's intent also checks the button's wiring.
		pmw_logcat all = open(pmw_logcat.class, fromMainMenu(ViewIds.logcatButton));
		// Ten lines make up the whole log, and index 0 is the newest.
		waitFor(() -> shown().size() == 10);
		assertTrue(shown().get(0).startsWith("09:00:12.587 WindowManager("));
		ccc71_text_view error = line("Failed to open");
		// Id 4 is the level id that error and fatal lines get.
		assertEquals(4, error.getId());
		assertEquals(pmw_settings.getDangerColor(app), color(error));
		assertEquals(pmw_settings.getWarningColor(app), color(line("Database upgrade")));
		// The viewer is closed before the next one opens, because both would fill the same static
		// logContainer.
		close(all);

		// Limited to pid 1234, three lines remain, and each starts with the time because the tag
		// and pid are dropped.
		pmw_logcat notes = openLog("1234");
		waitFor(() -> shown().size() == 3);
		assertEquals("09:00:09.633 Failed to open /sdcard/notes/backup.db", shown().get(0));
	}

	@Test
	public void kernelModeShowsDmesgAndResetGoesBackToLogcat() throws Exception {
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		AlertDialog options = options(log);
		// The root-log button in the options dialog switches the viewer to dmesg, whose oldest
		// line ends up last at index 9.
		options.findViewById(LayoutIds.button_root_log).performClick();
		waitFor(() -> shown().size() == 10 && shown().get(9).contains("Linux version 3.1.10"));
		assertEquals("    0.000000  Linux version 3.1.10 (builder@standin) (gcc version 4.6.x) #1 SMP PREEMPT Tue Oct 9 12:00:00 UTC 2012", shown().get(9));
		assertTrue(log.kernelMode);
		// After kernel mode has read the dmesg file, the file is expected to be empty.
		assertEquals("", read(DMESG).trim());
		// clear leaves the phone's logcat alone in kernel mode
		log.findViewById(ViewIds.button_clear).performClick();
		// The container empties, but the logcat file keeps its content, unlike a clear in logcat
		// mode.
		assertEquals(0, pmw_logcat.logContainer.getChildCount());
		assertTrue(read(LOGCAT).length() > 0);

		options = options(log);
		// In kernel mode the root-log button is hidden, so reset is the way back.
		assertEquals(View.GONE, options.findViewById(LayoutIds.button_root_log).getVisibility());
		options.findViewById(LayoutIds.button_reset).performClick();
		// Reset clears kernelMode at once, but the logcat lines only come back later, so they are
		// awaited.
		assertFalse(log.kernelMode);
		waitFor(() -> shown().size() == 10 && shown().get(0).contains("WindowManager"));
	}

	@Test
	public void pauseStopsReadingAndResumeReadsTheWholeLogAgain() throws Exception {
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		// This checkbox is the pause switch.
		CheckBox pause = (CheckBox) log.findViewById(ViewIds.log_checkbox);
		pause.performClick();
		// Pausing is complete once the reader is null, and the ten lines stay on screen.
		waitFor(() -> log.reader == null);
		assertEquals(10, shown().size());
		appendLog("01-15 09:01:00.000   298   298 I ActivityManager: after the pause");
		pause.performClick();
		// Resuming rereads the whole log: the count is 11 rather than 21, so the container is
		// refilled, not added to, and the line written during the pause comes first as the newest.
		waitFor(() -> shown().size() == 11);
		assertTrue(shown().get(0).endsWith("after the pause"));
	}

	@Test
	public void clearEmptiesTheViewAndThePhonesLog() throws Exception {
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		log.findViewById(ViewIds.button_clear).performClick();
		assertEquals(0, pmw_logcat.logContainer.getChildCount());
		// In logcat mode, clear empties the file on the phone as well as the view.
		assertEquals("", read(LOGCAT).trim());
	}

	@Test
	public void saveWritesTheLogAndLoadFromTheLogFolderShowsItAgain() throws Exception {
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		// This snapshot is compared later with the lines loaded back from the file.
		ArrayList<String> before = shown();
		log.findViewById(ViewIds.button_save).performClick();
		// list() is null while the folder does not exist yet; one save must produce exactly one
		// file.
		waitFor(() -> new File(LOG_DIR).list() != null && new File(LOG_DIR).list().length == 1);
		File saved = new File(LOG_DIR).listFiles()[0];
		// The toast comes once the file is written, and it names the saved path.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = read(saved.getPath());
		// Saved form: a header, a row of '=', then each line prefixed with its level letter and a
		// slash, with the message on its own line after tag and pid, e.g. "E/09:00:09.633 Notes(
		// 1234)" CRLF "Failed to open …".
		assertTrue(text.contains("(logcat)\r\n=====================\r\nV/09:00:12.587"));
		assertTrue(text.contains("E/09:00:09.633 Notes( 1234)\r\nFailed to open /sdcard/notes/backup.db\r\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getPath()));

		// The view is cleared first, so the loaded lines are not mixed with the live ones.
		log.findViewById(ViewIds.button_clear).performClick();
		options(log).findViewById(LayoutIds.button_load).performClick();
		// The file picker's list, whose first item is the saved File itself.
		AdapterView<?> files = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
		assertEquals(saved, files.getAdapter().getItem(0));
		files.performItemClick(null, 0, 0);
		waitFor(() -> shown().size() == 10);
		// Lines loaded from a file show a space where the live lines had CRLF, so the snapshot is
		// compared after that replacement.
		for (int i = 0; i < 10; i++)
			assertEquals(before.get(i).replace("\r\n", " "), shown().get(i));
		// The level id survives the round trip through the "E/" prefix.
		assertEquals(4, line("Failed to open").getId());
		// A loaded log sets restoring and disables both save and pause.
		assertTrue(log.restoring);
		assertFalse(log.findViewById(ViewIds.button_save).isEnabled());
		assertFalse(log.findViewById(ViewIds.log_checkbox).isEnabled());
	}

	@Test
	public void filtersByLevelTextDeadProcessAndChosenProcess() throws Exception {
		// A death line for pid 1234, appended before the viewer opens, raises the count to 11 and
		// puts com.example.notes in the dead-process list.
		appendLog("01-15 09:00:20.000   298   330 I ActivityManager: Process com.example.notes (pid 1234) has died.");
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 11);
		// The menu button opens the context menu, and items are then chosen directly through
		// onContextItemSelected.
		log.findViewById(ViewIds.button_menu).performClick();
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_level_warning));
		// At warning level, two lines stay visible.
		assertEquals(2, visible().size());
		// The pressed menu button marks that a filter is active.
		assertTrue(log.findViewById(ViewIds.button_menu).isPressed());

		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_filter_text));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("Vold");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// All 11 lines must still be in the container while only one is visible, so filtering
		// hides views rather than removing them.
		waitFor(() -> shown().size() == 11 && visible().size() == 1);
		assertTrue(visible().get(0).contains("Vold 2.1"));

		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_dead_processes));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("com.example.notes", dialog.getListView().getAdapter().getItem(0));
		dialog.getListView().performItemClick(null, 0, 0);
		// The dead process's lines are matched by "1234)", the end of the pid field, so four lines
		// stay visible.
		waitFor(() -> shown().size() == 11 && visible().size() == 4);
		for (String line : visible())
			assertTrue(line, line.contains("1234)"));

		ActivityManager.RunningAppProcessInfo notes = new ActivityManager.RunningAppProcessInfo("com.example.notes", 1234, null);
		// The activity manager reports notes as running with pid 1234, so the select dialog lists
		// it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(notes));
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_select_processes));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("com.example.notes", dialog.getListView().getAdapter().getItem(0));
		dialog.getListView().performItemClick(null, 0, 0);
		// filterText is set as soon as the item is clicked; the view only follows later.
		assertEquals("1234)", log.filterText);
		waitFor(() -> shown().size() == 11 && visible().size() == 4);
	}

	@Test
	public void searchHighlightsEveryMatchThenNextAndClear() throws Exception {
		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		// button_filter opens the search dialog.
		log.findViewById(ViewIds.button_filter).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("ActivityManager");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Highlights are counted only after the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Three lines mention ActivityManager, and each gets a non-zero background colour.
		assertEquals(3, highlighted());
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_search_next));
		// Search-next moves on without changing how many lines are highlighted.
		assertEquals(3, highlighted());
		log.onContextItemSelected(new RoboMenuItem(ViewIds.menu_clear_search));
		assertNull(log.searchText);
		assertEquals(0, highlighted());
	}

	@Test
	public void longClickCopiesALineAndLaunchStartsTheLoggedApp() throws Exception {
		// Installs a package with a launcher activity, so the viewer's launch button has an
		// activity to resolve.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		shadowOf(app.getPackageManager()).installPackage(notes);
		ActivityInfo main = new ActivityInfo();
		main.packageName = notes.packageName;
		main.name = notes.packageName + ".Main";
		shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName(notes.packageName, main.name), launcher);
		// A host process whose argument zero is the package name; the viewer is opened for its
		// pid, and processInfo is expected to name that package.
		Process process = new ProcessBuilder("bash", "-c", "exec -a com.example.notes sleep 300").start();
		try {
			pmw_logcat log = openLog(String.valueOf(process.pid()));
			waitFor(() -> log.processInfo != null);
			assertEquals("com.example.notes", log.processInfo.packageName);
			log.findViewById(ViewIds.button_launch).performClick();
			Intent started = shadowOf(log).getNextStartedActivity();
			assertEquals(main.name, started.getComponent().getClassName());
		} finally {
			// The process is destroyed even when an assertion fails.
			process.destroy();
		}

		pmw_logcat log = openLog(null);
		waitFor(() -> shown().size() == 10);
		line("Vold 2.1").performLongClick();
		// A long click copies the line's full text to the clipboard.
		assertEquals(line("Vold 2.1").getFullText(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	// ---- terminal

	@Test
	public void terminalRunsATypedCommandAsRootAndShowsItsOutput() throws Exception {
		pmw_terminal terminal = open(pmw_terminal.class, fromMainMenu(ViewIds.terminalButton));
		// Two commands on one line: 42 comes from shell arithmetic, and 0 from id -u under su.
		terminal.commandInput.setText("echo $((6*7)); id -u");
		terminal.suCheckBox.setChecked(true);
		terminal.findViewById(R.id.button_execute).performClick();
		// Input is disabled while the command runs and enabled again once the output is in.
		assertFalse(terminal.commandInput.isEnabled());
		// Four rows: the command marked "(su)", the two output lines, and a fourth row after them.
		waitFor(() -> terminal.outputLayout.getChildCount() == 4);
		assertEquals("$> echo $((6*7)); id -u (su)", text(terminal.outputLayout.getChildAt(0)));
		assertEquals("42", text(terminal.outputLayout.getChildAt(1)));
		assertEquals("0", text(terminal.outputLayout.getChildAt(2)));
		assertTrue(terminal.commandInput.isEnabled());

		terminal.suCheckBox.setChecked(false);
		terminal.commandInput.setText("echo plain; no shell");
		terminal.findViewById(R.id.button_execute).performClick();
		waitFor(() -> terminal.outputLayout.getChildCount() == 7);
		// Without su, the ';' reaches echo as text, so the whole rest appears as one output row,
		// child 5, after the command row at child 4.
		assertEquals("plain; no shell", text(terminal.outputLayout.getChildAt(5)));
	}

	@Test
	public void terminalCopiesSavesPicksAScriptAndRecallsHistory() throws Exception {
		File scripts = new File("/sdcard/pmw/scripts");
		scripts.mkdirs();
		File script = new File(scripts, "hello.sh");
		Files.write(script.toPath(), "echo hello\n".getBytes());
		// The script folder is set in the preferences, so the file button's browser lists
		// hello.sh.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(ResourceIds.prefs_script_dir), scripts.getPath()).commit();

		pmw_terminal terminal = open(pmw_terminal.class, new Intent());
		terminal.findViewById(R.id.button_file).performClick();
		AdapterView<?> files = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class);
		waitFor(() -> position(files, script) >= 0);
		// Choosing the script puts "sh <path>" into the input.
		files.performItemClick(null, position(files, script), position(files, script));
		assertEquals("sh " + script.getPath(), terminal.commandInput.getText().toString());

		terminal.findViewById(R.id.button_execute).performClick();
		waitFor(() -> terminal.outputLayout.getChildCount() == 3);
		// A long click on an output row copies it; a click on the command row below puts the
		// command back into the input.
		terminal.outputLayout.getChildAt(1).performLongClick();
		assertEquals("hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		terminal.outputLayout.getChildAt(0).performClick();
		assertEquals("sh " + script.getPath(), terminal.commandInput.getText().toString());

		terminal.commandInput.setText("");
		terminal.findViewById(R.id.button_history).performClick();
		// History item 0 is the last command run, and the handler reports it as consumed.
		assertTrue(terminal.onContextItemSelected(new RoboMenuItem(0)));
		assertEquals("sh " + script.getPath(), terminal.commandInput.getText().toString());

		terminal.findViewById(ViewIds.button_save).performClick();
		File saved = new File(LOG_DIR).listFiles()[0];
		String text = read(saved.getPath()).trim();
		// The check starts at the "(terminal)" header, so anything written before the header is
		// ignored.
		assertEquals("(terminal)\r\n=======================\r\n$> sh " + script.getPath() + "\r\nhello\r\n=======================",
				text.substring(text.indexOf("(terminal)")));
	}

	// ---- sysctl tab

	@Test
	public void sysctlTabListsTheDescribedValuesOfThePhone() throws Exception {
		pmw_sysctl tab = openSysctl();
		// Children of a value row: 0 the icon, 1 the control, 2 the shown value when there is a
		// seek bar.
		TableRow swappiness = row(tab, "vm.swappiness");
		// Progress 6 is shown as "60 %", a step of ten per unit.
		assertEquals(6, ((SeekBar) swappiness.getChildAt(1)).getProgress());
		assertEquals("60 %", text(swappiness.getChildAt(2)));
		assertFalse(((CheckBox) row(tab, "vm.laptop_mode").getChildAt(1)).isChecked());
		// A plain number is shown in an EditText.
		assertEquals("200", text(row(tab, "vm.dirty_expire_centisecs").getChildAt(1)));
		// values the resource does not describe are not listed
		assertNull(row(tab, "vm.max_map_count"));
		// several numbers are shown with spaces, and leaving them unchanged writes nothing
		EditText reserve = (EditText) row(tab, "vm.lowmem_reserve_ratio").getChildAt(1);
		assertEquals("32 32", reserve.getText().toString());
		// Losing focus is what commits a text value.
		reserve.getOnFocusChangeListener().onFocusChange(reserve, false);
		// An unchanged value leaves no row in sysctl_values.
		assertNull(kept("vm.lowmem_reserve_ratio"));
	}

	@Test
	public void sysctlEditsBySeekBarCheckboxAndTextAreWrittenAndKept() throws Exception {
		pmw_sysctl tab = openSysctl();
		SeekBar seek = (SeekBar) row(tab, "vm.swappiness").getChildAt(1);
		seek.setProgress(3);
		// The seek bar's value is committed through onStopTrackingTouch, as when a drag is
		// released; progress 3 becomes 30.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		((CheckBox) row(tab, "vm.laptop_mode").getChildAt(1)).performClick();
		EditText expire = (EditText) row(tab, "vm.dirty_expire_centisecs").getChildAt(1);
		expire.setText("300");
		expire.getOnFocusChangeListener().onFocusChange(expire, false);
		// All three writes are checked together: swappiness 3 becomes 30, the checkbox turned on
		// gives 1, and the text gives 300.
		waitFor(() -> read("/proc/sys/vm/swappiness").trim().equals("30") && read("/proc/sys/vm/laptop_mode").trim().equals("1")
				&& read("/proc/sys/vm/dirty_expire_centisecs").trim().equals("300"));
		assertEquals("30 %", text(row(tab, "vm.swappiness").getChildAt(2)));
		// The modified colour marks the name of a changed value.
		assertEquals(pmw_sysctl.modifiedColor, nameOf(tab, "vm.swappiness").getCurrentTextColor());
		assertEquals("30", kept("vm.swappiness"));

		// the row's icon copies the value from before the change back
		row(tab, "vm.swappiness").getChildAt(0).performClick();
		waitFor(() -> read("/proc/sys/vm/swappiness").trim().equals("60"));
		// Writing 60 back puts the seek bar at 6 again and drops the kept row.
		assertEquals(6, seek.getProgress());
		assertNull(kept("vm.swappiness"));
	}

	@Test
	public void sysctlApplyWritesTheKeptValuesAndResetTheOriginalOnes() throws Exception {
		pmw_sysctl tab = openSysctl();
		SeekBar seek = (SeekBar) row(tab, "vm.swappiness").getChildAt(1);
		seek.setProgress(3);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// The change is written and kept before the tab closes.
		waitFor(() -> read("/proc/sys/vm/swappiness").trim().equals("30"));
		close(tab);

		// The file is changed while the tab is closed; on reopening the tab shows 70, and the name
		// still has the modified colour.
		Files.write(Paths.get("/proc/sys/vm/swappiness"), "70\n".getBytes());
		tab = openSysctl();
		assertEquals("70 %", text(row(tab, "vm.swappiness").getChildAt(2)));
		assertEquals(pmw_sysctl.modifiedColor, nameOf(tab, "vm.swappiness").getCurrentTextColor());
		// Apply writes the kept 30 over the 70.
		tab.applyButton.performClick();
		waitFor(() -> read("/proc/sys/vm/swappiness").trim().equals("30"));

		tab.resetButton.performClick();
		// Reset writes 60, not the 70 found on reopening, so the original value outlives the tab.
		waitFor(() -> read("/proc/sys/vm/swappiness").trim().equals("60"));
		finish(); // the reset drops the kept values once it has written them all
		assertNull(kept("vm.swappiness"));
	}

	@Test
	public void sysctlKeptValuesGoIntoTheBootScriptOnPauseAndTheTreeStaysLocked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefs_boot_sysctl), "2").commit();
		File script = new File("/system/etc/init.d/99pmwsysctl");
		// The script is deleted first, so exists() below proves that this pause wrote it.
		script.delete();
		tools("cp");
		pmw_sysctl tab = openSysctl();
		((CheckBox) row(tab, "vm.laptop_mode").getChildAt(1)).performClick();
		waitFor(() -> "1".equals(kept("vm.laptop_mode")));

		tab.toggleButton.performClick();
		assertEquals(app.getString(ResourceIds.text_toggle_blocked), ShadowToast.getTextOfLatestToast());
		// While a value is kept, the toggle is refused with the blocked text, and toggled stays
		// false.
		assertFalse(tab.toggled);

		// Pausing the last controller opened, the sysctl tab, is what writes the boot script.
		opened.get(opened.size() - 1).pause();
		// Each kept value becomes a -w 'name=value' entry in the script.
		waitFor(() -> script.exists() && read(script.getPath()).contains("-w 'vm.laptop_mode=1'"));
		assertTrue(read(script.getPath()).startsWith("#!/system/bin/sh\n"));
		// The tab is resumed so that tearDown's pause, stop and destroy run in the usual order.
		opened.get(opened.size() - 1).resume();
	}

	// ---- helpers

	/**
	 * The intent that the main menu's button sends, checked to reach an activity of the manifest.
	 */
	private Intent fromMainMenu(int button) {
		pmw_main main = open(pmw_main.class, new Intent());
		main.findViewById(button).performClick();
		// The main activity stays in opened; only the intent it started is used.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(app.getPackageManager().resolveActivity(next, 0));
		return next;
	}

	/**
	 * A pid extra limits the viewer to that pid, and null opens the whole log.
	 */
	private pmw_logcat openLog(String pid) {
		Intent intent = new Intent();
		if (pid != null)
			intent.putExtra("ccc71.pmw.pid", pid);
		return open(pmw_logcat.class, intent);
	}

	private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		// setup() creates, starts and resumes the activity; the controller is recorded for
		// tearDown.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private void close(android.app.Activity activity) throws Exception {
		for (ActivityController<?> c : opened)
			if (c.get() == activity) {
				close(c);
				opened.remove(c);
				// Leaves the loop right after removing the entry, because going on over the
				// changed list would throw.
				break;
			}
	}

	/**
	 * Closing a log viewer stops its reader in the background; it is awaited so that no reader
	 * outlives its test.
	 */
	private static void close(ActivityController<?> c) throws Exception {
		c.pause().stop().destroy();
		if (c.get() instanceof pmw_logcat)
			waitFor(() -> ((pmw_logcat) c.get()).reader == null);
		// Idling runs whatever the teardown posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The static container is cleared, so the next viewer's lines are not read together with
		// this one's.
		pmw_logcat.logContainer = null;
	}

	private pmw_sysctl openSysctl() throws Exception {
		tools("sysctl");
		pmw_sysctl tab = open(pmw_sysctl.class, new Intent().putExtra("ccc71.pmw.contained", true));
		// The table and the reset button's listener appear after opening, so both are awaited.
		waitFor(() -> row(tab, "vm.swappiness") != null && tab.resetButton.hasOnClickListeners());
		return tab;
	}

	private static TableRow row(pmw_sysctl tab, String name) {
		TextView label = nameOf(tab, name);
		if (label == null)
			return null;
		TableLayout table = (TableLayout) tab.findViewById(ViewIds.sysctlTable);
		// A value's row sits two children after its name label in the table; it is null when the
		// name is not listed.
		return (TableRow) table.getChildAt(table.indexOfChild(label) + 2);
	}

	private static TextView nameOf(pmw_sysctl tab, String name) {
		TableLayout table = (TableLayout) tab.findViewById(ViewIds.sysctlTable);
		// Only labels can match, since rows are TableRows, not TextViews; the first label whose
		// text equals the name wins.
		for (int i = 0; i < table.getChildCount(); i++)
			if (table.getChildAt(i) instanceof TextView && name.equals(text(table.getChildAt(i))))
				return (TextView) table.getChildAt(i);
		return null;
	}

	private String kept(String name) {
		// The value kept for the name, or null when it has no row; the cursor is closed even if
		// reading throws.
		android.database.Cursor c = DatabaseManager.getDatabase().rawQuery("select value from sysctl_values where name=?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private AlertDialog options(pmw_logcat log) {
		log.findViewById(ViewIds.button_options).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static ArrayList<String> shown() {
		ArrayList<String> lines = new ArrayList<String>();
		LinearLayout c = pmw_logcat.logContainer;
		// Returns the full texts, newest first, or an empty list while logContainer is null, so
		// callers can check it before a viewer has made its container.
		for (int i = 0; c != null && i < c.getChildCount(); i++)
			lines.add(((ccc71_text_view) c.getChildAt(i)).getFullText());
		return lines;
	}

	private static ArrayList<String> visible() {
		ArrayList<String> lines = new ArrayList<String>();
		// Unlike shown, this needs logContainer to be set.
		for (int i = 0; i < pmw_logcat.logContainer.getChildCount(); i++)
			if (pmw_logcat.logContainer.getChildAt(i).getVisibility() == View.VISIBLE)
				lines.add(((ccc71_text_view) pmw_logcat.logContainer.getChildAt(i)).getFullText());
		return lines;
	}

	private static int highlighted() {
		int n = 0;
		for (int i = 0; i < pmw_logcat.logContainer.getChildCount(); i++) {
			View v = pmw_logcat.logContainer.getChildAt(i);
			// A cleared highlight counts as off if its colour is 0 or the background is not a
			// ColorDrawable.
			if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() != 0)
				n++;
		}
		return n;
	}

	private static ccc71_text_view line(String part) {
		for (int i = 0; i < pmw_logcat.logContainer.getChildCount(); i++) {
			// Takes the newest line containing part; fail throws, so the null return is never
			// reached.
			ccc71_text_view v = (ccc71_text_view) pmw_logcat.logContainer.getChildAt(i);
			if (v.getFullText().contains(part))
				return v;
		}
		fail("no line with " + part);
		return null;
	}

	/**
	 * Reads the private textColor field by reflection; it is package-visible so that LogsRulesTest
	 * can import it.
	 */
	static int color(ccc71_text_view v) throws Exception {
		return field(ccc71_text_view.class, "textColor").getInt(v);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The file's place in the browser's list, or -1 while it is not listed (the folder is read in the background). */
	private static int position(AdapterView<?> list, File file) {
		// The adapter can still be null while the folder is being read.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (file.equals(list.getAdapter().getItem(i)))
				return i;
		return -1;
	}

	private static void appendLog(String line) throws Exception {
		// With APPEND and no CREATE the log file must already exist; a newline ends each line.
		Files.write(Paths.get(LOGCAT), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

}
