/*
 * Runs under Robolectric: start asks the package manager for the app's launcher activity and
 * builds that class by reflection with the same intent. It drives the activity to its resumed
 * state, then passes the window's decor view to print, which walks the tree depth-first.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: resolves the launcher activity from the manifest, starts it and
 * prints the texts that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match only; with no launcher activity declared, get(0) throws
		// IndexOutOfBoundsException before anything is started.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// Makes the intent explicit, so the activity receives the same component name a launcher
		// would send.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// asSubclass throws ClassCastException if the resolved class is not an Activity; setup()
		// runs create through resume, so the views exist before printing.
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
				.setup().get();
		System.out.println("Started " + info.activityInfo.name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Buttons are TextViews too, so their labels print as well. Visibility is checked on this
		// view alone, not on its parents.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
