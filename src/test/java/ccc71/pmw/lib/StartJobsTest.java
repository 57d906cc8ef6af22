/*
 * Robolectric tests for the entry points: the launcher menu, the popup variant, the options menu
 * of a monitor screen and shortcut creation. No target screen is actually opened. Each test reads
 * what its shadows recorded, either the next started activity or service, or the result intent.
 * Those queues are consumed in order, so each getNext call returns the oldest intent not yet read.
 */
package ccc71.pmw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * JUnit makes a new instance for each test, so this is read again for every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensMainMenuWithButtonsAndLabels() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity that resolves for the launcher intent must be pmw_main; an empty
		// result throws at get(0).
		assertEquals(pmw_main.class.getName(), app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		assertEquals(app.getString(R.string.menu_label_monitor), ((Button) main.findViewById(ViewIds.monitorButton)).getText().toString());
		// Expects the recorder to be idle when the menu opens, since the button shows the stopped
		// label.
		assertEquals(app.getString(StringIds.recorderStoppedLabel), ((Button) main.findViewById(ViewIds.recorderButton)).getText().toString());
	}

	@Test
	public void menuButtonStartsItsScreen() {
		pmw_main main = Robolectric.buildActivity(pmw_main.class).setup().get();
		// The click goes through the button's listener; the resulting startActivity is recorded by
		// the shadow rather than launched.
		main.findViewById(ViewIds.settingsButton).performClick();
		// Removes the intent from the shadow's queue; null here if the click started nothing,
		// which fails at the next line.
		Intent next = shadowOf(main).getNextStartedActivity();
		// The expected name is built from the package string, so the component must use the
		// package name as its class prefix.
		assertEquals(app.getPackageName() + ".pmw_settings", next.getComponent().getClassName());
		// A non-null resolve proves the manifest declares that component.
		assertNotNull(app.getPackageManager().resolveActivity(next, 0));
	}

	@Test
	public void popupShowsMenuDialogOrRedirects() {
		Intent intent = new Intent().putExtra("ccc71.pmw.popup", true);
		pmw_main_popup popup = Robolectric.buildActivity(pmw_main_popup.class, intent).setup().get();
		// Returns the dialog shown most recently, which must be the one the popup opened during
		// setup.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(ViewIds.monitorButton));
		dialog.dismiss();
		// Runs the callbacks the dismiss queued on the main looper; without this the activity has
		// not reacted to the dismiss yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup.isFinishing());

		// commit() writes synchronously, so the activity built next already sees popup mode off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefs_popup_mode), false).commit();
		// Built without the popup extra and only through create(), since the redirect and finish
		// must already happen in onCreate.
		pmw_main_popup redirected = Robolectric.buildActivity(pmw_main_popup.class).create().get();
		assertEquals(app.getPackageName() + ".pmw_main", shadowOf(redirected).getNextStartedActivity().getComponent().getClassName());
		assertTrue(redirected.isFinishing());
	}

	@Test
	public void optionsMenuRecordsAndOpensSettingsAndPopup() {
		// Widget id 7 must be passed on to every screen this activity opens, as checked below.
		Intent fromWidget = new Intent().putExtra("ccc71.pmw.current_widget_id", 7);
		pmw_activity screen = Robolectric.buildActivity(pmw_activity.class, fromWidget).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		screen.openOptionsMenu();
		// Relies on openOptionsMenu having stored the inflated Menu in the activity's menu field.
		Menu menu = screen.menu;
		assertEquals(app.getString(R.string.menu_label_settings), menu.findItem(LayoutIds.menu_settings).getTitle().toString());
		assertEquals(app.getString(R.string.menu_label_popup), menu.findItem(LayoutIds.menu_popup).getTitle().toString());
		menu.performIdentifierAction(LayoutIds.menu_record_start, 0);
		// Service starts are recorded on the application's shadow, not the activity's, so the
		// activity queue below holds only activities.
		assertEquals(pmw_recorder_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// After a start, the menu swaps in the stop item.
		assertTrue(menu.findItem(LayoutIds.menu_record_stop).isVisible());
		menu.performIdentifierAction(LayoutIds.menu_record_stop, 0);
		// Only the class-name suffix is compared for the stopped service.
		assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("pmw_recorder_service"));
		menu.performIdentifierAction(LayoutIds.menu_settings, 0);
		Intent settings = shadow.getNextStartedActivity();
		assertEquals(pmw_settings.class.getName(), settings.getComponent().getClassName());
		// The default of -1 makes a missing extra fail; 7 comes from the launching intent.
		assertEquals(7, settings.getIntExtra("ccc71.pmw.current_widget_id", -1));
		menu.performIdentifierAction(LayoutIds.menu_popup, 0);
		Intent popup = shadow.getNextStartedActivity();
		assertEquals(pmw_main_popup.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getBooleanExtra("ccc71.pmw.popup", false));
		assertEquals(7, popup.getIntExtra("ccc71.pmw.current_widget_id", -1));
	}

	@Test
	public void createShortcutReturnsIntentNameAndIcon() {
		// Only create() is needed: the shortcut result is set while the activity is created.
		Activity main = Robolectric.buildActivity(pmw_main.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().get();
		ShadowActivity shadow = shadowOf(main);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(pmw_main.class.getName(), target.getComponent().getClassName());
		assertEquals(app.getString(ResourceIds.text_activity_title), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// ShortcutIconResource holds the resource name, not the id, so the id is turned into its
		// full name for the comparison.
		assertEquals(app.getResources().getResourceName(DrawableIds.ic_shortcut), icon.resourceName);
	}
}
