package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One app row of the event list: an app that handles an event, with its receivers for that event
 * (ComponentItem) shown when the row is expanded.
 */
final class AppEntry {
	ApplicationInfo appInfo;
	String packageName;
	String label;
	Drawable icon;
	final ArrayList items = new ArrayList();
}
