/*
 * Tests two dialogs on a bare Activity by walking their view trees. The first test shows the
 * changelog, checks that it holds both parts of the first changelog entry and that unticking its
 * box stores KeepInformed false. It also checks that showing it records version "1.0" and that a
 * second call for the same version shows nothing. The second test opens the file browser on
 * /system and checks the entry order: parent, then folders by name, then files. It then walks into
 * a folder, back to the parent, and picks a file, which reaches the listener once and closes the
 * dialog.
 */
package ccc71.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ccc71.pmw.lib.AppState;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
	@Rule
	public final AppState fresh = new AppState();

	/**
	 * Depth-first and parent before children, so out holds the whole tree, the root first.
	 */
	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void changelogShowsOncePerVersionAndStoresTheKeepInformedBox() {
		// setup runs create, start and resume, so the activity can show a dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		ChangelogDialog.showChangelog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<View> views = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), views);
		CheckBox keepInformed = null;
		List<String> texts = new ArrayList<String>();
		for (View v : views) {
			// CheckBox extends TextView, so it must be tested first; otherwise its label would
			// land in texts. If there are several check boxes, the last one wins.
			if (v instanceof CheckBox)
				keepInformed = (CheckBox) v;
			else if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
		}
		// The first changelog entry has two parts separated by "|", and both must appear as texts
		// in the dialog.
		String[] entry = activity.getResources().getStringArray(StringArrayRes.changelogArray)[0].split("\\|");
		assertTrue(texts.contains(entry[0]) && texts.contains(entry[1]));
		// The box starts ticked; one click unticks it and stores false at once.
		keepInformed.performClick();
		assertFalse(prefs.getBoolean("KeepInformed", true));
		// Showing the changelog records the version it was shown for.
		assertEquals("1.0", prefs.getString("InstalledVersion", ""));
		dialog.dismiss();

		// After reset, getLatestDialog stays null unless a new dialog is shown.
		ShadowDialog.reset();
		// KeepInformed is set back to true, so the second call can only be held back by the
		// recorded version.
		prefs.edit().putBoolean("KeepInformed", true).commit();
		ChangelogDialog.showChangelog(activity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fileBrowserListsPhoneFoldersAndReturnsThePickedFile() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<File> picked = new ArrayList<File>();
		// The listener only collects the files it is given, so the test can count the picks.
		FileBrowserDialog dialog = new FileBrowserDialog(activity, "Pick", "/system", false, new FileClickListener() {
			@Override
			public void onFileSelected(File file) {
				picked.add(file);
			}
		});
		dialog.show();
		// the parent first, then the folders by name, then the files
		assertEquals(new File("/"), dialog.entries.get(0));
		int etc = dialog.entries.indexOf(new File("/system/etc"));
		int buildProp = dialog.entries.indexOf(new File("/system/build.prop"));
		assertTrue(dialog.entries.indexOf(new File("/system/bin")) < etc);
		assertTrue(etc < dialog.entries.indexOf(new File("/system/xbin")));
		assertTrue(dialog.entries.indexOf(new File("/system/xbin")) < buildProp);
		assertEquals(dialog.entries.size(), dialog.gridView.getAdapter().getCount());

		// Clicking a folder opens it; position and row id are both its index.
		dialog.onItemClick(dialog.gridView, null, etc, etc);
		assertEquals(new File("/system/etc"), dialog.currentDir);
		assertTrue(dialog.entries.contains(new File("/system/etc/init.d")));
		// Entry 0 is now /system, the parent of /system/etc. The entries change, so the index of
		// build.prop is looked up again.
		dialog.onItemClick(dialog.gridView, null, 0, 0);
		buildProp = dialog.entries.indexOf(new File("/system/build.prop"));
		// Clicking a file hands it to the listener and closes the dialog.
		dialog.onItemClick(dialog.gridView, null, buildProp, buildProp);
		assertEquals(1, picked.size());
		assertEquals(new File("/system/build.prop"), picked.get(0));
		assertFalse(dialog.isShowing());
	}
}
