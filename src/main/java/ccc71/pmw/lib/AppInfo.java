/*
 * Holds the display data and package data for one app entry in a pmw_backuplist. Callers fill the
 * fields directly, and the constructor sets only owner.
 */
package ccc71.pmw.lib;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.widget.TableRow;

import ccc71.pmw.process.CacheEntry;

final class AppInfo {
	String label;
	String summary;
	public String version;
	public Drawable icon;
	public int position;
	public int size;
	String path;
	public boolean checked;
	public boolean system;
	public String packageName;
	public boolean enabled;
	public TableRow row;
	public PackageInfo packageInfo;
	final pmw_backuplist owner;
	public CacheEntry entry;

	AppInfo(pmw_backuplist pmw_backuplist1) {
		owner = pmw_backuplist1;
	}

	/**
	 * The byte argument is ignored, and this constructor just delegates to the one-argument one.
	 */
	AppInfo(pmw_backuplist pmw_backuplist1, byte byte0) {
		this(pmw_backuplist1);
	}
}
