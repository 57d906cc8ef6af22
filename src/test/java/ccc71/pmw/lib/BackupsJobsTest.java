/*
 * Robolectric tests that drive the backup features end to end: copying an app's apk, settings and
 * info file into per-package folders, listing those folders in the backups tab, and restoring,
 * deleting, sharing and scheduling backups. The helpers build a fixed device state before a test
 * acts. install and packageInfo register installed apps with the shadow package manager,
 * makeBackup writes a backup folder, and archive registers the version read from that folder's
 * apk. openList combines them into two backups and waits until the tab shows four table rows. Most
 * tests then click views and poll with waitFor, because the work finishes off the test thread.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.backup.ScriptParams;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.CacheEntry;
import ccc71.pmw.process.ShellCommand;

/** Backups jobs on the stand-in phone: backups go to /sdcard/pmw/backups, pm and su reach stubs/device. */
@RunWith(RobolectricTestRunner.class)
public class BackupsJobsTest {
	/**
	 * JUnit creates a new test-class instance, and so a new AppState rule, for every test method.
	 */
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Root of every backup folder; each package gets DIR/<package>, and the paths asserted below
	 * are built from it.
	 */
	static final File DIR = new File("/sdcard/pmw/backups");
	/**
	 * Package names shared by the tests and helpers; label() maps them back to the labels the
	 * tests expect.
	 */
	static final String NOTES = "com.example.notes", BROWSER = "com.android.browser", GAME = "com.example.game";
	/**
	 * The shadow package manager behind this instance is where install() and archive() register
	 * packages and archive info.
	 */
	final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

	@Before
	public void setUp() {
		// The backup root must exist before any test or helper writes a backup folder under it.
		sh("mkdir -p " + DIR);
		// the app unpacks its tools from its assets; wait for them before the scripts use them
		tools("cp", "chown", "lastmod");
	}

	@Test
	public void backupCopiesApkDataAndInfoAndIsRecorded() throws Exception {
		// Installed with versionCode 3, which makes its default version name "1.3"; the cache
		// entry checked at the end must report that code.
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 3, 0);
		archive(NOTES, "1.3", 3);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ScriptParams> results = new ArrayList<>();
		// The handler receives each result as a ScriptParams in msg.obj; waitFor polls until
		// exactly one has arrived.
		PackageOps.backupPackageData(activity, pm.getApplicationInfo(NOTES, 0), collector(results), false);
		waitFor(() -> results.size() == 1);

		assertTrue(results.get(0).enabled);
		File dir = new File(DIR, NOTES);
		// The apk must be copied to DIR/<pkg>/<pkg>.apk, while the app's data goes to the nested
		// DIR/<pkg>/<pkg>/ folder checked next.
		assertEquals(read(new File("/data/app/com.example.notes-1.apk")), read(new File(dir, NOTES + ".apk")));
		assertEquals(read(new File("/data/data/com.example.notes/shared_prefs/com.example.notes_preferences.xml")),
				read(new File(dir, NOTES + "/shared_prefs/com.example.notes_preferences.xml")));
		// info.txt holds two CRLF-terminated lines: the label, then the source apk path.
		assertEquals("Notes\r\n/data/app/com.example.notes-1.apk\r\n", read(new File(dir, "info.txt")));
		// Recording the backup must take the destination path from the app's sourceDir and the
		// version from the installed package.
		new AppInfoCache(activity, pm).recordBackup(pm.getApplicationInfo(NOTES, 0));
		CacheEntry entry = AppInfoCache.getBackup(NOTES);
		assertEquals("/data/app/com.example.notes-1.apk", entry.destPath);
		assertEquals(3, entry.versionCode);
	}

	@Test
	public void backupsTabListsArchivesWithVersionsAndColours() throws Exception {
		pmw_backuplist list = openList();
		TableLayout table = (TableLayout) list.findViewById(ViewIds.app_table);
		// Each backup takes two table children, a name row and a detail line below it, so two
		// backups give four children.
		assertEquals(4, table.getChildCount());
		// sorted by name: Browser (a system app, "marked") then Notes (a user app, "highlighted")
		assertEquals("Browser", name(table, 0).getText().toString());
		assertEquals(list.markedColor, name(table, 0).getCurrentTextColor());
		assertEquals("Notes", name(table, 2).getText().toString());
		assertEquals(list.highlightColor, name(table, 2).getCurrentTextColor());
		TextView browserLine = (TextView) table.getChildAt(1), notesLine = (TextView) table.getChildAt(3);
		// Browser: installed versionCode 17 ("4.2") against archive 16 ("4.1"); an older backup is
		// expected in red.
		assertEquals("Installed 4.2 - Backup 4.1", browserLine.getText().toString());
		assertEquals(Color.RED, browserLine.getCurrentTextColor());
		// Notes: installed 2 ("1.2") against archive 3 ("1.3"); a newer backup is expected in
		// yellow.
		assertEquals("Installed 1.2 - Backup 1.3", notesLine.getText().toString());
		assertEquals(Color.YELLOW, notesLine.getCurrentTextColor());
	}

	@Test
	public void lockedFilterToggleAndMenusAreRefused() throws Exception {
		pmw_backuplist list = openList();
		// The toast is reset before each click, so each assertNotNull proves that this control
		// produced its own refusal toast.
		for (View control : new View[] {list.actionButton, list.toggleButton, list.findViewById(ViewIds.filter_button)}) {
			ShadowToast.reset();
			control.performClick();
			assertNotNull(ShadowToast.getTextOfLatestToast());
		}
		// The refused clicks must leave the filter and the sort flag at their starting values.
		assertEquals(AppFilter.All, list.filter);
		assertFalse(list.ascending);
		// The long click must be consumed (return true) and show the locked message.
		assertTrue(list.toggleButton.performLongClick());
		assertEquals(list.getString(StringIds.actionLocked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterSelectionAndToggleRules() throws Exception {
		final pmw_backuplist list = openList();
		final TableLayout table = (TableLayout) list.findViewById(ViewIds.app_table);
		// user hides system backups, system hides user backups, all shows both
		list.filter = AppFilter.User;
		// Each filter pass runs on its own FilterRowsThread, so visibility is polled rather than
		// checked right after start().
		new FilterRowsThread(new FilterClickListener(list), list.labels).start();
		waitFor(() -> table.getChildAt(0).getVisibility() == View.GONE && table.getChildAt(1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, table.getChildAt(2).getVisibility());
		list.filter = AppFilter.System;
		new FilterRowsThread(new FilterClickListener(list), list.labels).start();
		waitFor(() -> table.getChildAt(2).getVisibility() == View.GONE && table.getChildAt(0).getVisibility() == View.VISIBLE);
		list.filter = AppFilter.All;
		new FilterRowsThread(new FilterClickListener(list), list.labels).start();
		waitFor(() -> table.getChildAt(2).getVisibility() == View.VISIBLE);

		// the selection menu: all, none, marked (system), highlighted (user), archived (backup newer than installed)
		int[][] selections = {{ViewIds.menu_select_all, 0, 2}, {ViewIds.menu_select_none}, {ViewIds.menu_select_marked, 0},
				{ViewIds.menu_select_highlighted, 2}, {ViewIds.menu_select_archived, 2}};
		for (int[] s : selections) {
			list.onContextItemSelected(new RoboMenuItem(s[0]));
			assertEquals(s.length - 1, list.selectedViews.size());
			for (int i = 1; i < s.length; i++)
				assertTrue(list.selectedViews.contains(table.getChildAt(s[i])));
		}

		// a row tap selects that row alone; with the toggle on, taps add rows to the selection
		table.getChildAt(0).performClick();
		// Child 3 is the Notes detail line, yet only the Notes name row (child 2) must end up
		// selected, replacing the Browser row picked first.
		table.getChildAt(3).performClick();
		idle();
		assertEquals(List.of(table.getChildAt(2)), list.selectedViews);
		// Setting ascending and refreshing the button turns on multi-select, so the next tap adds
		// Browser to Notes, giving two selected rows.
		list.ascending = true;
		list.updateToggleButton();
		assertEquals(list.getString(StringIds.toggle_on), list.toggleButton.getText().toString());
		table.getChildAt(0).performClick();
		idle();
		assertEquals(2, list.selectedViews.size());
		assertTrue(list.actionView.isEnabled());
	}

	@Test
	public void restoreReinstallsApkAndData() throws Exception {
		pmw_backuplist list = openList();
		TableLayout table = (TableLayout) list.findViewById(ViewIds.app_table);
		// Backed-up settings sit under the nested package folder, as written by makeBackup.
		File backedPrefs = new File(DIR, NOTES + "/" + NOTES + "/shared_prefs/com.example.notes_preferences.xml");
		File livePrefs = new File("/data/data/com.example.notes/shared_prefs/com.example.notes_preferences.xml");
		table.getChildAt(2).performClick();
		// With Notes selected, this click starts the restore; completion is detected by the first
		// toast appearing.
		list.selectionView.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(NOTES + " restored successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(read(new File(DIR, NOTES + "/" + NOTES + ".apk")), read(new File("/data/app/com.example.notes-1.apk")));
		assertEquals(read(backedPrefs), read(livePrefs));
		// other apps can neither read nor write the restored data
		Set<PosixFilePermission> modes = Files.getPosixFilePermissions(livePrefs.toPath());
		// The permission set is passed as the failure message so that a failing run shows the
		// actual modes.
		assertFalse(modes.toString(), modes.contains(PosixFilePermission.OTHERS_READ) || modes.contains(PosixFilePermission.OTHERS_WRITE));
		// After the restore the installed version is expected to match the backup's 1.3.
		assertEquals("Installed 1.3 - Backup 1.3", ((TextView) table.getChildAt(3)).getText().toString());
	}

	@Test
	public void restoreOptionPutsABackupIntoSystemApp() throws Exception {
		pmw_backuplist list = openList();
		((TableLayout) list.findViewById(ViewIds.app_table)).getChildAt(0).performClick();
		// the install menu sits behind the lock; its "system" choice
		list.onContextItemSelected(new RoboMenuItem(ViewIds.menu_system));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(read(new File(DIR, BROWSER + "/" + BROWSER + ".apk")), read(new File("/system/app/Browser.apk")));
		// No pkg.apk file may be left behind in /system after the copy.
		assertFalse(new File("/system/pkg.apk").exists());
		// /system is read-only again
		assertTrue(sh("touch /system/probe 2>/dev/null") != 0);
	}

	@Test
	public void withoutRootTheApkGoesToTheSystemInstaller() throws Exception {
		pmw_backuplist list = openList();
		((TableLayout) list.findViewById(ViewIds.app_table)).getChildAt(2).performClick();
		// A static flag: clearing it switches restore to handing the apk to the package installer
		// instead of the shell.
		ShellCommand.suAvailable = false;
		list.selectionView.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The data URI points straight at the backup's apk file inside its package folder.
		assertEquals(Uri.parse("file://" + DIR + "/" + NOTES + "/" + NOTES + ".apk"), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void deleteRemovesTheSelectedBackup() throws Exception {
		pmw_backuplist list = openList();
		TableLayout table = (TableLayout) list.findViewById(ViewIds.app_table);
		table.getChildAt(2).performClick();
		list.actionView.performClick();
		// Deleting asks for confirmation first; only the positive button goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(DIR, NOTES).exists());
		// Both Notes children (name row and detail line) are removed, leaving Browser's two.
		assertEquals(2, table.getChildCount());
		assertTrue(new File(DIR, BROWSER).exists());
	}

	@Test
	public void shareSendsMarketLinksOrAZipOfTheFiles() throws Exception {
		pmw_backuplist list = openList();
		((TableLayout) list.findViewById(ViewIds.app_table)).getChildAt(2).performClick();
		// Dialog item 3 shares store links as text; item 1 shares the files as a zip.
		Intent links = share(list, 3);
		assertTrue(links.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=" + NOTES));
		Intent files = share(list, 1);
		assertEquals("application/zip", files.getType());
		Uri uri = files.getParcelableExtra(Intent.EXTRA_STREAM);
		List<String> names = new ArrayList<>();
		try (ZipFile zip = new ZipFile(uri.getPath())) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		// The zip must contain exactly the apk and info.txt, in that order, each under the package
		// folder; the settings folder is not included.
		assertEquals(List.of(NOTES + "/" + NOTES + ".apk", NOTES + "/info.txt"), names);

		// a selected file that is missing: the failure is told and no empty share opens
		assertTrue(new File(DIR, NOTES + "/info.txt").delete());
		ShadowToast.reset();
		// The same share is repeated after info.txt is deleted, so the zip cannot be built.
		list.clearButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(list.getString(StringIds.shareFailed), ShadowToast.getTextOfLatestToast());
		// No chooser or other activity may be started when the share fails.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void scheduledRunBacksUpNewerAppsAndReportsEachFailure() throws Exception {
		// Installed versionCode 5 against archive 3, so the scheduled run must back Notes up
		// again.
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 5, 0);
		archive(NOTES, "1.3", 3);
		makeBackup(NOTES, "Notes", "/data/app/com.example.notes-1.apk");
		// a source that cp cannot copy as a file: the backup of this app fails
		install(GAME, "Game", "/data/app", 2, 0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.prefs_schedule), "3_0_7_30_0_1").commit();

		// The scheduler receiver only starts the run activity; that intent is then used to build
		// and run it.
		new pmw_backup_scheduler().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final pmw_backup_activity run = Robolectric.buildActivity(pmw_backup_activity.class, start).setup().get();
		waitFor(() -> run.isFinishing());
		// At least Notes and Game must have been processed, whether they succeeded or failed.
		assertTrue(run.finishedApps.size() >= 2);
		assertEquals(read(new File("/data/app/com.example.notes-1.apk")), read(new File(DIR, NOTES + "/" + NOTES + ".apk")));
		assertEquals("/data/app/com.example.notes-1.apk", AppInfoCache.getBackup(NOTES).destPath);
		String report = ShadowToast.getTextOfLatestToast();
		assertTrue(report, report.contains("Failed to backup " + GAME));
		// The report must not contain the text null for a failed app's details.
		assertFalse(report, report.contains("null"));
	}

	@Test
	public void scheduledRunPicksNewerVersionsAndNewerSettings() throws Exception {
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 3, 0);
		archive(NOTES, "1.3", 3);
		makeBackup(NOTES, "Notes", "/data/app/com.example.notes-1.apk");
		// Sets every file of the Notes backup to a fixed epoch time, so that its settings count as
		// newer than the backup while the versions stay equal at 3.
		sh("find " + DIR + "/" + NOTES + " -exec touch -d @1000000000 {} +");
		install(GAME, "Game", "/data/app/com.example.game-1.apk", 2, 0);
		archive(GAME, "1.0", 1);
		makeBackup(GAME, "Game", "/data/app/com.example.game-1.apk");
		install(BROWSER, "Browser", "/system/app/Browser.apk", 17, ApplicationInfo.FLAG_SYSTEM);
		install("com.example.fresh", "Fresh", "/data/app/com.example.fresh-1.apk", 1, 0);

		pmw_backup_activity run = Robolectric.buildActivity(pmw_backup_activity.class).create().get();
		// Schedule is built straight from the same encoded string as the preference, with no
		// scheduler involved.
		run.settings = new ccc71.pmw.process.Schedule("3_0_7_30_0_1");
		run.scanInstalledApps();
		// Game (installed 2 against archive 1) and the never-backed-up Fresh need a full backup;
		// the system-flagged Browser is absent.
		assertEquals(List.of(GAME, "com.example.fresh"), packages(run.appsToBackup));
		// Notes has the same version code as its backup, so only its settings are queued.
		assertEquals(List.of(NOTES), packages(run.prefsToBackup));

		// "update only": apps never backed up are left out
		run = Robolectric.buildActivity(pmw_backup_activity.class).create().get();
		// This string differs from the one above in a single field, and with it Fresh drops out.
		run.settings = new ccc71.pmw.process.Schedule("3_0_7_30_1_1");
		run.scanInstalledApps();
		assertEquals(List.of(GAME), packages(run.appsToBackup));
	}

	@Test
	public void iconPackChooserListsPacksAndOpensTheirActions() throws Exception {
		PackageInfo pack = packageInfo("ccc71.pmw.icons.glass", "Glass icons", "/data/app/ccc71.pmw.icons.glass-1.apk", 1, 0);
		ActivityInfo prefs = new ActivityInfo();
		prefs.packageName = pack.packageName;
		prefs.name = "ccc71.pmw.icons.pmw_preferences";
		prefs.applicationInfo = pack.applicationInfo;
		// Giving the pack an activity with this class name is what the chooser's settings button
		// must launch.
		pack.activities = new ActivityInfo[] {prefs};
		shadowOf(pm).installPackage(pack);
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 3, 0);

		pmw_icon_package_list chooser = Robolectric.buildActivity(pmw_icon_package_list.class).setup().get();
		waitFor(() -> chooser.iconTable != null);
		// Only the icon pack gets a row; the installed Notes app is not listed.
		assertEquals(1, chooser.iconTable.getChildCount());
		TableRow row = (TableRow) chooser.iconTable.getChildAt(0);
		assertEquals("Glass icons", ((TextView) row.getChildAt(1)).getText().toString());
		// Child 2 of a row opens the pack's settings activity, while a click on the row itself
		// asks to uninstall the pack.
		row.getChildAt(2).performClick();
		assertEquals("ccc71.pmw.icons.pmw_preferences", shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		row.performClick();
		Intent remove = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:ccc71.pmw.icons.glass", remove.getDataString());
		chooser.headerView.performClick();
		assertTrue(shadowOf(chooser).getNextStartedActivity().getDataString().startsWith("market://search"));
	}

	// ---- helpers ----

	/** Two backups (Notes, a user app, newer than installed; Browser, a system app, older) and the backups tab on them. */
	pmw_backuplist openList() throws Exception {
		// Installed Notes is "1.2" (code 2) and Browser "4.2" (code 17); their archives below are
		// 1.3/3 and 4.1/16, one newer and one older.
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 2, 0, "1.2");
		install(BROWSER, "Browser", "/system/app/Browser.apk", 17, ApplicationInfo.FLAG_SYSTEM, "4.2");
		makeBackup(NOTES, "Notes", "/data/app/com.example.notes-1.apk");
		archive(NOTES, "1.3", 3);
		makeBackup(BROWSER, "Browser", "/system/app/Browser.apk");
		archive(BROWSER, "4.1", 16);
		final pmw_backuplist list = Robolectric.buildActivity(pmw_backuplist.class).setup().get();
		// Both conditions are polled: the list loads off the main thread, and the filter button is
		// enabled only once the load is done.
		waitFor(() -> list.findViewById(ViewIds.filter_button).isEnabled()
				&& ((TableLayout) list.findViewById(ViewIds.app_table)).getChildCount() == 4);
		// Toasts from loading are cleared so that tests see only the toasts their own clicks
		// cause.
		ShadowToast.reset();
		return list;
	}

	Intent share(pmw_backuplist list, int choice) throws Exception {
		// clearButton opens the share dialog; choice is the index of the dialog item to click.
		list.clearButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		final List<Intent> started = new ArrayList<>();
		// Started activities are drained until the first one appears, since the share runs
		// asynchronously.
		waitFor(() -> {
			Intent next = shadowOf(list).getNextStartedActivity();
			if (next != null) started.add(next);
			return !started.isEmpty();
		});
		assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
		// Returns the intent wrapped inside the chooser, which holds the actual share data.
		return started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	void makeBackup(String pkg, String label, String path) throws Exception {
		// For NOTES this creates DIR/com.example.notes/com.example.notes.apk and
		// DIR/com.example.notes/com.example.notes/shared_prefs/com.example.notes_preferences.xml,
		// each holding one line of text.
		sh("mkdir -p " + DIR + "/" + pkg + "/" + pkg + "/shared_prefs && echo 'apk of " + pkg + " backup' > " + DIR + "/" + pkg + "/" + pkg
				+ ".apk && echo '<map>backed up</map>' > " + DIR + "/" + pkg + "/" + pkg + "/shared_prefs/" + pkg + "_preferences.xml");
		// The info file uses the same two CRLF-terminated lines (label, then path) that a real
		// backup writes.
		Files.write(new File(DIR, pkg + "/info.txt").toPath(), (label + "\r\n" + path + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	/** What getPackageArchiveInfo reads from the backed-up apk (the stand-in apks are not real archives). */
	void archive(String pkg, String versionName, int versionCode) {
		// The info is keyed by the backup's apk path and has no sourceDir, since it describes an
		// archive rather than an installed app.
		shadowOf(pm).setPackageArchiveInfo(DIR + "/" + pkg + "/" + pkg + ".apk", packageInfo(pkg, label(pkg), null, versionCode, 0, versionName));
	}

	void install(String pkg, String label, String sourceDir, int versionCode, int flags) {
		// The default version name is "1." followed by the code, e.g. code 3 gives "1.3".
		install(pkg, label, sourceDir, versionCode, flags, "1." + versionCode);
	}

	void install(String pkg, String label, String sourceDir, int versionCode, int flags, String versionName) {
		shadowOf(pm).installPackage(packageInfo(pkg, label, sourceDir, versionCode, flags, versionName));
	}

	static PackageInfo packageInfo(String pkg, String label, String sourceDir, int versionCode, int flags) {
		return packageInfo(pkg, label, sourceDir, versionCode, flags, "1." + versionCode);
	}

	static PackageInfo packageInfo(String pkg, String label, String sourceDir, int versionCode, int flags, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionName;
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		// Both source paths share one value; the data directory is always /data/data/<pkg>.
		app.sourceDir = app.publicSourceDir = sourceDir;
		app.dataDir = "/data/data/" + pkg;
		app.flags = flags;
		app.uid = 10045;
		info.applicationInfo = app;
		return info;
	}

	static String label(String pkg) {
		// Any package other than NOTES or BROWSER gets the label Game.
		return pkg.equals(NOTES) ? "Notes" : pkg.equals(BROWSER) ? "Browser" : "Game";
	}

	static TextView name(TableLayout table, int row) {
		// The name view sits at pmw_backuplist.textColumn within a backup's name row.
		return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(pmw_backuplist.textColumn);
	}

	static List<String> packages(ArrayList apps) {
		List<String> names = new ArrayList<>();
		// The app's own package is dropped, so expected lists name only the test packages, in the
		// order the run built them.
		for (Object app : apps)
			if (!((ApplicationInfo) app).packageName.equals(RuntimeEnvironment.getApplication().getPackageName()))
				names.add(((ApplicationInfo) app).packageName);
		return names;
	}

	static Handler collector(final List<ScriptParams> results) {
		// Bound to the main looper, so results arrive only as that looper runs; waitFor polls
		// until they appear.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add((ScriptParams) msg.obj);
			}
		};
	}
}
