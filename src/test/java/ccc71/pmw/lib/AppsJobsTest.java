package ccc71.pmw.lib;

import static ccc71.pmw.lib.AppState.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import ccc71.pmw.process.Schedule;
import ccc71.pmw.process.ShellCommand;

/**
 * App manager jobs on the stand-in phone: the phone holds Notes and Game (user apps, Game frozen)
 * and Browser (a system app); the same apps are installed in Robolectric's package manager.
 * Backups go to /sdcard/pmw/backups, pm and su reach stubs/device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	static final File DIR = new File("/sdcard/pmw/backups");
	static final File DISABLED = new File("/data/system/disabled-components");
	static final String NOTES = "com.example.notes", GAME = "com.example.game", BROWSER = "com.android.browser";
	final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

	@Before
	public void setUp() {
		sh("mkdir -p " + DIR);
		tools("cp", "du", "lastmod", "pm.jar");
		install(NOTES, "Notes", "/data/app/com.example.notes-1.apk", 3, 0);
		install(GAME, "Game", "/data/app/com.example.game-1.apk", 1, 0);
		install(BROWSER, "Browser", "/system/app/Browser.apk", 16, ApplicationInfo.FLAG_SYSTEM);
		pm.setApplicationEnabledSetting(GAME, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
	}

	// ---- the tab host

	@Test
	public void appManagerOpensOnTheChosenTabFromTheMainMenuAndGivesAShortcut() throws Exception {
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		main.findViewById(ViewIds.app3Button).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("ccc71.pmw.lib.pmw_apps", open.getComponent().getClassName());
		pmw_apps apps = apps(open);
		TabHost host = apps.getTabHost();
		String[] tags = {"easy", "startup", "event", "user", "sys", "backups"};
		Class<?>[] screens = {pmw_easy_apps.class, pmw_startup_apps.class, pmw_event_apps.class, pmw_applist.class, pmw_applist.class, pmw_backuplist.class};
		for (int i = 0; i < tags.length; i++)
			assertEquals(screens[i].getName(), tab(host, tags[i]).getComponent().getClassName());
		assertTrue(tab(host, "user").getBooleanExtra("user", false));
		assertFalse(tab(host, "sys").getBooleanExtra("user", true));
		assertEquals("user", host.getCurrentTabTag());
		apps.onNewIntent(new Intent().putExtra("ccc71.pmw.app_id", 1));
		assertEquals("startup", host.getCurrentTabTag());

		ActivityController<pmw_apps> shortcut = Robolectric.buildActivity(pmw_apps.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create();
		assertTrue(shortcut.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut.get()).getResultCode());
		Intent made = shadowOf(shortcut.get()).getResultIntent();
		assertEquals("ccc71.pmw.lib.pmw_apps", ((Intent) made.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertEquals(apps.getString(StringIds.appsShortcutName), made.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void viewingAnArchiveImportsItAndOpensTheBackupsTab() throws Exception {
		File zip = new File("/sdcard/pmw/export.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("com.example.notes/info.txt"));
			out.write("Notes\r\n".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("../escape.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
		}
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip));
		pmw_apps apps = apps(view);
		assertEquals("backups", apps.getTabHost().getCurrentTabTag());
		final File imported = new File(DIR, "com.example.notes/info.txt");
		waitFor(() -> imported.exists() && ShadowToast.getTextOfLatestToast().toString().startsWith("Imported"));
		assertEquals("Notes\r\n", read(imported));
		assertFalse(new File("/sdcard/pmw/escape.txt").exists());
		zip.delete();
		apps(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/pmw/no such.zip"))));
		waitFor(() -> ShadowToast.getTextOfLatestToast().toString().equals("Failed to import file /sdcard/pmw/no such.zip"));
	}

	@Test
	public void tabsSwitchByFling() throws Exception {
		pmw_apps apps = apps(new Intent());
		TabHost host = (TabHost) apps.findViewById(android.R.id.tabhost);
		assertEquals("ccc71.utils.android.FlingableTabHost", host.getClass().getName());
		// the stand-in TabActivity set its tabs on a host of its own: the layout's host gets six
		for (int i = 0; i < 6; i++)
			host.addTab(host.newTabSpec("t" + i).setIndicator("t" + i).setContent(tag -> new View(apps)));
		host.setCurrentTab(2);
		fling(host, -2000); // to the left: the next tab
		assertEquals(3, host.getCurrentTab());
		fling(host, 2000);
		fling(host, 2000);
		assertEquals(1, host.getCurrentTab());
	}

	// ---- easy tab

	@Test
	public void easyTabCountsAppsAndBackups() throws Exception {
		archive(NOTES, 2, "/data/app/com.example.notes-1.apk"); // older than the installed 3: to back up
		archive(GAME, 5, "/data/app/com.example.game-1.apk"); // newer: to restore
		archive(BROWSER, 16, "/system/app/"); // a system backup, current
		archive("com.example.gone", 1, "/data/app/com.example.gone-1.apk"); // not installed: to restore
		pmw_easy_apps easy = easy();
		// installed user apps: Notes, Game and this app; system apps: Browser
		assertEquals("3", text(easy, R.id.text_enabled_apps));
		assertEquals("1", text(easy, R.id.text_enabled_tweaks));
		// to back up: Notes (older backup) and this app (none); not Game, whose backup is newer
		assertEquals(2, easy.frozenApps.size());
		assertTrue(BackupsJobsTest.packages(easy.frozenApps).contains(NOTES));
		assertEquals("3", text(easy, R.id.text_system_apps)); // backed-up user apps
		assertEquals("1", text(easy, R.id.text_system_tweaks)); // backed-up system apps
		assertEquals("2", text(easy, R.id.text_user_apps)); // Game and the uninstalled one
		assertEquals("0", text(easy, R.id.text_custom_items));
		assertTrue(easy.findViewById(R.id.button_primary).isEnabled());
		assertTrue(easy.findViewById(R.id.button_tertiary).isEnabled());
	}

	@Test
	public void easyTabBacksUpAllOrNewAppsAndRestoresNewerBackups() throws Exception {
		archive(GAME, 5, "/data/app/com.example.game-1.apk");
		pmw_easy_apps easy = easy();
		easy.findViewById(R.id.button_secondary).performClick(); // the apps without a current backup
		waitFor(() -> !pmw_easy_apps.progressDialog.isShowing());
		assertTrue(new File(DIR, NOTES + "/" + NOTES + ".apk").exists());
		assertTrue(new File(DIR, NOTES + "/" + NOTES + "/shared_prefs").isDirectory());
		waitFor(() -> easy.findViewById(R.id.button_tertiary).isEnabled());

		easy.findViewById(R.id.button_tertiary).performClick(); // reinstalls Game's backup
		assertTrue(pmw_applist.reloadUser);
		waitFor(() -> !pmw_easy_apps.progressDialog.isShowing());
		assertEquals("\u0001\u0002\u0003", read(new File("/data/app/com.example.game-1.apk"))); // the backed-up apk
	}

	@Test
	public void easyTabCleansTheCachesAndClearsTheDalvikCache() throws Exception {
		pmw_easy_apps easy = easy();
		final File dex = new File("/data/dalvik-cache/data@app@com.example.notes-1.apk@classes.dex");
		final File tmp = new File("/data/dalvik-cache/update.tmp"), cache = new File("/data/data/com.example.notes/cache/img");
		cache.getParentFile().mkdirs();
		for (File f : new File[] {dex, tmp, cache})
			Files.write(f.toPath(), new byte[] {1});
		// the cache cleaner (the boot script's commands) and every app's cache folder
		easy.findViewById(R.id.button_category).performClick();
		waitFor(() -> !tmp.exists() && !cache.exists() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(easy.getString(ResourceIds.statusDoneText), ShadowToast.getTextOfLatestToast().toString());
		assertTrue(dex.exists());

		ShadowToast.reset();
		easy.findViewById(R.id.button_toggle).performClick(); // the whole dalvik-cache
		waitFor(() -> !dex.exists() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(easy.getString(ResourceIds.dalvikCacheClearedText), ShadowToast.getTextOfLatestToast().toString());
	}

	@Test
	public void easyTabScheduleIsLockedAndTheStatusShowsTheNextRun() throws Exception {
		pmw_easy_apps easy = easy();
		assertEquals("n/a", text(easy, R.id.text_status));
		easy.findViewById(R.id.button_settings).performClick();
		assertEquals(easy.getString(ResourceIds.scheduleUnavailableText), ShadowToast.getTextOfLatestToast().toString());

		ScheduleDialog dialog = new ScheduleDialog(easy);
		dialog.show();
		dialog.findViewById(ViewIds.dailyRadio).performClick();
		dialog.findViewById(ViewIds.saveButton).performClick();
		Schedule saved = pmw_settings.getProfile(easy);
		assertTrue(saved.isEnabled());
		easy.updateStatusText();
		assertEquals(saved.getNextRunText(), text(easy, R.id.text_status));
	}

	// ---- startup and event tabs

	@Test
	public void startupTabListsBootReceiversAndTogglesOrOpensThem() throws Exception {
		receiver(NOTES, "com.example.notes.BootReceiver", Intent.ACTION_BOOT_COMPLETED);
		receiver(GAME, "com.example.game.Starter", Intent.ACTION_BOOT_COMPLETED);
		pmw_startup_apps startup = Robolectric.buildActivity(pmw_startup_apps.class).setup().get();
		final TableLayout table = (TableLayout) startup.findViewById(ViewIds.startup_apps_table);
		waitFor(() -> table.getChildCount() == 3); // with this app's own boot receiver
		// sorted by label; Game's package is frozen, so it is marked
		TableRow game = (TableRow) table.getChildAt(0), notes = (TableRow) table.getChildAt(1);
		assertEquals("Game " + startup.getString(StringIds.packageDisabled), ((TextView) game.getChildAt(1)).getText().toString());
		assertEquals("Notes", ((TextView) notes.getChildAt(1)).getText().toString());
		final CheckBox box = (CheckBox) notes.getChildAt(2);
		assertTrue(box.isChecked());
		assertTrue(box.isEnabled());

		box.performClick(); // disables the boot receiver through pm
		waitFor(() -> read(DISABLED).contains("com.example.notes/com.example.notes.BootReceiver"));
		// the package manager still reports the receiver enabled: a failure, the box is put back
		waitFor(() -> box.isChecked());
		sh("echo > " + DISABLED);
		ComponentName receiver = new ComponentName(NOTES, "com.example.notes.BootReceiver");
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0); // as pm leaves it
		box.performClick();
		waitFor(() -> read(DISABLED).contains("com.example.notes/com.example.notes.BootReceiver")
				&& startup.getString(ResourceIds.freeze_suffix_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(box.isChecked());
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
		box.performClick(); // enabled again
		waitFor(() -> !read(DISABLED).contains("com.example.notes/"));
		waitFor(() -> startup.getString(ResourceIds.unfreeze_suffix_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(box.isChecked());

		notes.getChildAt(1).performClick();
		Intent details = shadowOf(startup).getNextStartedActivity();
		assertEquals("ccc71.pmw.lib.pmw_process", details.getComponent().getClassName());
		assertEquals(NOTES, details.getStringExtra("ccc71.pmw.packagename"));
	}

	@Test
	public void eventTabListsTheAppsOfEachEventWithAFreezeTogglePerReceiver() throws Exception {
		receiver(NOTES, "com.example.notes.BootReceiver", Intent.ACTION_BOOT_COMPLETED);
		receiver(NOTES, "com.example.notes.NetReceiver", "android.net.conn.CONNECTIVITY_CHANGE");
		receiver(GAME, "com.example.game.Starter", Intent.ACTION_BOOT_COMPLETED);
		pmw_event_apps events = Robolectric.buildActivity(pmw_event_apps.class).setup().get();
		final TableLayout table = (TableLayout) events.findViewById(R.id.list_table);
		final String[] titles = events.getResources().getStringArray(R.array.list_entries);
		waitFor(() -> table.getChildCount() > titles.length);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View v = table.getChildAt(i);
			shown.add(v instanceof TableRow ? "  " + ((TextView) ((TableRow) v).getChildAt(1)).getText() : ((TextView) v).getText().toString());
		}
		// each event title is followed by the apps that handle it, by label
		int boot = shown.indexOf(titles[0]), net = shown.indexOf(titles[java.util.Arrays.asList(events.values).indexOf("android.net.conn.CONNECTIVITY_CHANGE")]);
		assertEquals("  Game", shown.get(boot + 1));
		assertEquals("  Notes", shown.get(boot + 2));
		assertEquals("  Notes", shown.get(net + 1));
		int rows = table.getChildCount();

		View notesRow = table.getChildAt(boot + 2);
		notesRow.performClick(); // expands the receiver below it
		assertEquals(rows + 1, table.getChildCount());
		TableRow receiverRow = (TableRow) table.getChildAt(boot + 3);
		assertEquals("BootReceiver", ((TextView) receiverRow.getChildAt(2)).getText().toString());
		receiverRow.getChildAt(1).performClick();
		assertEquals(titles[0], ShadowToast.getTextOfLatestToast().toString());
		CheckBox box = (CheckBox) receiverRow.getChildAt(3);
		assertTrue(box.isChecked() && box.isEnabled());
		box.performClick();
		waitFor(() -> read(DISABLED).contains("com.example.notes/com.example.notes.BootReceiver"));
		notesRow.performClick(); // collapses
		assertEquals(rows, table.getChildCount());

		events.itemLongClickListener.onLongClick(table.getChildAt(boot + 1));
		Intent details = shadowOf(events).getNextStartedActivity();
		assertEquals(GAME, details.getStringExtra("ccc71.pmw.packagename"));
	}

	// ---- user and system lists

	@Test
	public void userAndSystemListsShowTheirAppsWithSizesAndBackupVersions() throws Exception {
		archive(NOTES, 2, "/data/app/com.example.notes-1.apk");
		pmw_applist user = list(true);
		TableLayout table = table(user);
		int notes = rowOf(user, NOTES);
		TableRow row = (TableRow) table.getChildAt(notes);
		assertEquals("Notes", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals(new File("/data/app/com.example.notes-1.apk").length() > 0, row.getChildAt(2).getId() > 0);
		assertTrue(((TextView) row.getChildAt(3)).getText().toString().endsWith("MB"));
		TextView label = (TextView) table.getChildAt(notes + 1);
		assertEquals(user.getString(ResourceIds.installed_label) + " 1.3 - " + user.getString(ResourceIds.backup_label) + " 1.2", label.getText().toString());
		assertEquals(-1, label.getId()); // backup one version older
		TextView game = (TextView) ((TableRow) table.getChildAt(rowOf(user, GAME))).getChildAt(1);
		assertTrue(game.getText().toString().endsWith(user.getString(ResourceIds.frozen_label)));
		assertEquals(-1, rowOf(user, BROWSER));

		pmw_applist system = list(false);
		assertTrue(rowOf(system, BROWSER) >= 0);
		assertEquals(-1, rowOf(system, NOTES));
	}

	@Test
	public void listSortsByItsFiveColumnsAndSelects() throws Exception {
		pmw_applist user = list(true);
		final TableLayout table = table(user);
		int[] sorts = {ViewIds.sortTableItemU, ViewIds.sortTableItemV, ViewIds.sortTableItemW, ViewIds.sortTableItemX, ViewIds.sortTableItemY};
		int[] labels = {StringIds.sortTableLabelU, StringIds.sortTableLabelV, StringIds.sortTableLabelW, StringIds.sortTableLabelX, StringIds.sortTableLabelY};
		for (int i = 0; i < sorts.length; i++) {
			user.onContextItemSelected(new RoboMenuItem(sorts[i]));
			assertEquals(user.getString(labels[i]), ((TextView) user.findViewById(ViewIds.filterLabelButton)).getText().toString());
			finish();
			assertEquals(user.appList.size() * 2, table.getChildCount());
			if (sorts[i] == ViewIds.sortTableItemY) // frozen first
				assertEquals(0, rowOf(user, GAME));
		}
		user.onContextItemSelected(new RoboMenuItem(ViewIds.sortTableItemU));
		finish();
		assertTrue(rowOf(user, GAME) < rowOf(user, NOTES));

		table.getChildAt(rowOf(user, NOTES)).performClick();
		assertEquals(1, user.selectedRows.size());
		waitFor(() -> user.actionButton.isEnabled());
		assertEquals(NOTES, user.selectedApp.packageName);
		user.onContextItemSelected(new RoboMenuItem(ViewIds.selectAllItem));
		assertEquals(user.appList.size(), user.selectedRows.size());
		assertTrue(user.deleteView.isEnabled());
		user.onContextItemSelected(new RoboMenuItem(ViewIds.selectNoneItem));
		assertEquals(0, user.selectedRows.size());
		user.onContextItemSelected(new RoboMenuItem(ViewIds.selectMarkedItem));
		assertEquals(user.appList.size(), user.selectedRows.size()); // no app has a current backup
	}

	@Test
	public void listLaunchesAndLaunchesWithTheLog() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NOTES);
		shadowOf(pm).addActivityIfNotPresent(new ComponentName(NOTES, "com.example.notes.Main"));
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(NOTES, "com.example.notes.Main"), filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
		pmw_applist user = select(list(true), NOTES);
		user.refreshView.performClick();
		assertEquals("com.example.notes.Main", shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		android.app.ActivityManager.RunningAppProcessInfo running = new android.app.ActivityManager.RunningAppProcessInfo(NOTES, 4321, null);
		shadowOf((android.app.ActivityManager) user.getSystemService(Activity.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(running));
		user.filterView.performClick();
		assertEquals("com.example.notes.Main", shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> {
			Intent next = shadowOf(user).getNextStartedActivity();
			return next != null && "ccc71.pmw.lib.pmw_logcat".equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void listUninstallsAfterABackupAndClearsData() throws Exception {
		pmw_applist user = select(list(true), NOTES);
		user.moreView.performClick(); // clear data
		clickYes();
		waitFor(() -> !new File("/data/data/com.example.notes/shared_prefs").exists());

		user.deleteView.performClick();
		clickYes();
		waitFor(() -> !read(new File("/data/system/packages.list")).contains(NOTES) && !new File("/data/app/com.example.notes-1.apk").exists());
		assertTrue(new File(DIR, NOTES + "/" + NOTES + ".apk").exists()); // backed up first

		ShellCommand.suAvailable = false; // without root the system uninstaller is asked
		select(user, GAME).deleteView.performClick();
		Intent delete = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + GAME, delete.getDataString());
	}

	@Test
	public void listBacksUpFreezesAndMovesTheSelectedApps() throws Exception {
		final pmw_applist user = select(list(true), NOTES);
		user.selectAllView.performClick(); // back up
		waitFor(() -> new File(DIR, NOTES + "/" + NOTES + ".apk").exists()
				&& user.getString(StringIds.pmw_backup_done).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		user.onContextItemSelected(new RoboMenuItem(ViewIds.selectAllItem));
		user.selectAllView.performClick(); // back up all of them, with a progress dialog
		waitFor(() -> new File(DIR, GAME + "/" + GAME + ".apk").exists() && !pmw_applist.progressDialog1.isShowing());
		finish(); // the last result reloads the list, which holds every installed app until the reload trims it
		assertEquals(user.appList.size(), pmw_applist.cachedIds.size());

		final String packagesXml = "/data/system/packages.xml", frozen = "(?s).*name=\"com.example.notes\"[^>]* enabled=\"3\".*";
		select(user, NOTES).actionButton.performClick(); // freeze
		waitQuietly(() -> read(new File(packagesXml)).matches(frozen));
		pm.setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0); // as pm leaves it
		final TextView name = (TextView) ((TableRow) table(user).getChildAt(rowOf(user, NOTES))).getChildAt(1);
		waitFor(() -> name.getText().toString().endsWith(user.getString(ResourceIds.label_unfrozen)));
		assertEquals(user.getString(ResourceIds.status_frozen), user.actionButton.getText().toString());
		user.actionButton.performClick(); // a frozen app is unfrozen
		waitQuietly(() -> !read(new File(packagesXml)).matches(frozen));
		pm.setApplicationEnabledSetting(NOTES, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
		waitFor(() -> name.getText().toString().equals("Notes"));

		// pm installs it to the SD card; the package manager then finds it there
		install(NOTES, "Notes", "/mnt/asec/com.example.notes-1/pkg.apk", 3, 0);
		user.onContextItemSelected(new RoboMenuItem(ViewIds.moveToSdItem));
		clickYes();
		waitFor(() -> user.getString(StringIds.pmw_app_modified).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		TextView moved = (TextView) ((TableRow) table(user).getChildAt(rowOf(user, NOTES))).getChildAt(1);
		assertNotNull(moved.getCompoundDrawables()[2]); // a user app on the SD card stays in the user list, marked moved
	}

	@Test
	public void appTableSortOrders() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TableLayout table = new TableLayout(activity);
		// name, frozen flag (name view id), apk size, data size, backup-minus-installed version
		Object[][] apps = {{"b", -1, 300, 10, 0}, {"a", 1, 100, 30, -2}, {"c", -1, 200, 20, 3}};
		for (Object[] app : apps) {
			TableRow row = new TableRow(activity);
			row.addView(new View(activity));
			TextView name = new TextView(activity);
			name.setText((String) app[0]);
			name.setId((Integer) app[1]);
			row.addView(name);
			for (int c = 2; c <= 3; c++) {
				View size = new TextView(activity);
				size.setId((Integer) app[c]);
				row.addView(size);
			}
			table.addView(row);
			View label = new TextView(activity);
			label.setId((Integer) app[4]);
			table.addView(label);
		}
		assertEquals("[1, 0, 2]", pmw_applist.sortedRowIndexes(table, pmw_applist.sortByName).toString());
		assertEquals("[0, 2, 1]", pmw_applist.sortedRowIndexes(table, pmw_applist.sortByType).toString()); // apk size, largest first
		assertEquals("[1, 2, 0]", pmw_applist.sortedRowIndexes(table, pmw_applist.sortBySize).toString()); // data size
		assertEquals("[1, 0, 2]", pmw_applist.sortedRowIndexes(table, pmw_applist.sortByFlag).toString()); // frozen first
		assertEquals("[1, 0, 2]", pmw_applist.sortedRowIndexes(table, pmw_applist.sortByIdAscending).toString()); // oldest backup first
	}

	// ---- the gates

	@Test
	public void lockedAndUnrootedFunctionsSaySo() throws Exception {
		pmw_applist user = list(true);
		user.findViewById(ViewIds.filterLabelButton).performClick();
		assertEquals(user.getString(StringIds.pmw_menu_locked), ShadowToast.getTextOfLatestToast().toString());
		user.menuButton.performClick();
		assertEquals(user.getString(ResourceIds.action_blocked), ShadowToast.getTextOfLatestToast().toString());
		assertFalse(user.toggleState);

		ShellCommand.suAvailable = false;
		pmw_startup_apps startup = Robolectric.buildActivity(pmw_startup_apps.class).setup().get();
		assertEquals(startup.getString(StringIds.root_required), ShadowToast.getTextOfLatestToast().toString());
		pmw_event_apps events = Robolectric.buildActivity(pmw_event_apps.class).setup().get();
		assertEquals(events.getString(R.string.function_requires_root), ShadowToast.getTextOfLatestToast().toString());
		pmw_applist system = list(false);
		assertEquals(View.GONE, system.actionButton.getVisibility());
		assertEquals(View.GONE, system.deleteView.getVisibility());
	}

	// ---- helpers

	/**
	 * Opens the tab host. The stand-in TabActivity keeps its tabs in a TabHost of its own, so the
	 * screen's tab strip gets a view per tab here, as a TabHost gives it.
	 */
	static pmw_apps apps(Intent intent) {
		pmw_apps apps = Robolectric.buildActivity(pmw_apps.class, intent).setup().get();
		for (int i = 0; i < 6; i++)
			apps.getTabHost().getTabWidget().addView(new View(apps));
		return apps;
	}

	pmw_easy_apps easy() throws Exception {
		final pmw_easy_apps easy = Robolectric.buildActivity(pmw_easy_apps.class).setup().get();
		waitFor(() -> !text(easy, R.id.text_timestamp).isEmpty() && !text(easy, R.id.text_user_apps).isEmpty());
		finish();
		return easy;
	}

	pmw_applist list(boolean userApps) throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "ccc71.pmw.lib.pmw_applist").putExtra("user", userApps);
		final pmw_applist list = Robolectric.buildActivity(pmw_applist.class, intent).setup().get();
		waitFor(() -> list.appList != null && list.infoCache != null && list.findViewById(ViewIds.filterLabelButton).isEnabled()
				&& table(list).getChildCount() == list.appList.size() * 2);
		finish();
		return list;
	}

	static pmw_applist select(pmw_applist list, String pkg) throws Exception {
		list.onContextItemSelected(new RoboMenuItem(ViewIds.selectNoneItem));
		table(list).getChildAt(rowOf(list, pkg)).performClick();
		waitFor(() -> list.selectedApp != null && list.selectedApp.packageName.equals(pkg) && list.actionButton.isEnabled());
		return list;
	}

	static TableLayout table(pmw_applist list) {
		return (TableLayout) list.findViewById(ViewIds.appTable);
	}

	/** The table index of the app's row, or -1. */
	static int rowOf(pmw_applist list, String pkg) {
		TableLayout table = table(list);
		for (int i = 0; i < table.getChildCount(); i++) {
			View v = table.getChildAt(i);
			if (v instanceof TableRow && v.getId() >= 0 && v.getId() < list.appList.size()
					&& list.appList.get(v.getId()).packageName.equals(pkg))
				return i;
		}
		return -1;
	}

	static void clickYes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void fling(TabHost host, float velocity) {
		long t = android.os.SystemClock.uptimeMillis();
		float x0 = velocity < 0 ? 400 : 10, x1 = velocity < 0 ? 10 : 400;
		host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, 300, 0));
		host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		host.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x1, 300, 0));
	}

	static Intent tab(TabHost host, String tag) {
		return shadowOf(((ShadowTabHost) shadowOf(host)).getSpecByTag(tag)).getContentAsIntent();
	}

	void install(String pkg, String label, String sourceDir, int versionCode, int flags) {
		shadowOf(pm).installPackage(BackupsJobsTest.packageInfo(pkg, label, sourceDir, versionCode, flags));
	}

	void receiver(String pkg, String cls, String action) {
		ComponentName name = new ComponentName(pkg, cls);
		shadowOf(pm).addReceiverIfNotPresent(name);
		shadowOf(pm).addIntentFilterForReceiver(name, filter(action, null));
	}

	static IntentFilter filter(String action, String category) {
		IntentFilter filter = new IntentFilter(action);
		if (category != null)
			filter.addCategory(category);
		return filter;
	}

	/** A backup folder as the backup job leaves it: the apk (read through the archive info) and info.txt. */
	void archive(String pkg, int versionCode, String path) throws Exception {
		File dir = new File(DIR, pkg);
		dir.mkdirs();
		Files.write(new File(dir, pkg + ".apk").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(dir, "info.txt").toPath(), (pkg + "\r\n" + path + "\r\n").getBytes(StandardCharsets.UTF_8));
		shadowOf(pm).setPackageArchiveInfo(new File(dir, pkg + ".apk").getPath(), BackupsJobsTest.packageInfo(pkg, null, null, versionCode, 0));
	}
}
