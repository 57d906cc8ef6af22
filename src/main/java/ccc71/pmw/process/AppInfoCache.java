/*
 * Caches per-package icons, labels and backup records on top of the database inherited from
 * DatabaseManager, with a static in-memory map in front of each table (icons, names, backups).
 * Lookups try memory first, then the table, then the PackageManager, and values found in a later
 * stage are written back to the earlier ones. The maps and the database are static, so every
 * instance and the static helpers share them. The names and backups maps are filled from their
 * whole table on first use, while icons are fetched one package at a time.
 */
package ccc71.pmw.process;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.cache.DatabaseManager;
import ccc71.pmw.lib.pmw_settings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public final class AppInfoCache extends DatabaseManager
{
	/**
	 * Maps package name to Drawable. getIcon and loadIcon fill it, and unlike nameCache it is
	 * emptied but never set to null.
	 */
	private static HashMap iconCache = new HashMap();

	/**
	 * Number of live instances, changed only under the class lock. When finalize brings it to
	 * zero, the shared name and icon maps are emptied.
	 */
	private static Integer instanceCount = 0;
	private static HashMap nameCache = null;
	/**
	 * Maps package name to CacheEntry and holds the whole backups table once getBackup has run. It
	 * stays null until that first call.
	 */
	private static HashMap backupCache = null;
	private PackageManager packageManager = null;
	
	public AppInfoCache(Context context, PackageManager packageManager)
	{
		super(context);
		
		this.packageManager = packageManager;
		synchronized(AppInfoCache.class)
		{
			instanceCount += 1;
		}
	}	
	
	@Override
	public final void finalize() throws Throwable
	{
		super.finalize();
		synchronized(AppInfoCache.class)
		{
			instanceCount -= 1;
			if (instanceCount == 0) 
			{
				//clear caches when no other instances remain
				Log.d("process_monitor_widget","Closing cache database");
				
				if (nameCache != null) {
					nameCache.clear();
					nameCache = null;
				}
				if (iconCache != null)
				{
					iconCache.clear();
				}
			}
		}
		System.gc();
	}
	
	
	
	/**
	 * Reads every row of backups into backupCache on the first call only, then answers from the
	 * map. The map is created before the database check, so if the database is null on that first
	 * call the table is not read later and lookups return null. A failed query returns null for
	 * that call.
	 */
	public static CacheEntry getBackup(String packageName)
	{
		if (backupCache == null)
		{
			backupCache = new HashMap();
    		if (database == null)
    			return null;
    		try
			{
	    		Cursor c = database.query(
	    				"backups", 
	    				new String[] {"package","name","dest","version","code"}, 
	    				null, 
	    				null, 
	    				null, null, null);
	    		if (c != null)
	    		{
	    			try {
	    			while (c.moveToNext())
	    			{
	    				CacheEntry entry = new CacheEntry();
	    				String pkg = c.getString(c.getColumnIndex("package"));
	    				entry.name = c.getString(c.getColumnIndex("name"));
	    				entry.destPath = c.getString(c.getColumnIndex("dest"));
	    				entry.version  = c.getString(c.getColumnIndex("version"));
	    				entry.versionCode = c.getInt(c.getColumnIndex("code"));

	    				backupCache.put(pkg,entry);
	    			}
	    			} finally {
	    				c.close();
	    			}
	    		}
			}
    		catch (Exception e)
    		{
    			Log.e("process_monitor_widget","Failed loading package backup "+packageName,e);
    			return null;
    		}
		}
		return (CacheEntry)backupCache.get(packageName);
	}
	

	/**
	 * Stores or refreshes the backup record for an installed app. A record that already exists, or
	 * one given the app label, takes its version from the archive at <backupDir>/<pkg>/<pkg>.apk
	 * and its destination from the app's own paths. When no record exists and the label is null,
	 * the name comes from the first line of info.txt, the destination is built from
	 * PackageOps.dataAppPath, and the method returns early.
	 */
	public final void recordBackup(ApplicationInfo info)
	{
		CacheEntry entry = getBackup(info.packageName);
		if (entry == null)
		{
			
			entry = new CacheEntry();
			CharSequence label = packageManager.getApplicationLabel(info);
			entry.name = label != null ? label.toString() : null;
			if (entry.name == null)
			{
				String packageName = info.packageName;
				CacheEntry cached = getBackup(packageName);
				if (cached == null) {
					cached = new CacheEntry();
					cached.name = readInfoFile(packageName)[0];
				}
				try
				{
					PackageManager pm = packageManager;
					PackageInfo pi = pm.getPackageArchiveInfo(pmw_settings.getBackupDir(context)+"/"+packageName+"/"+packageName+".apk", 0);
					if (pi != null)
					{
						cached.version = pi.versionName;
						cached.versionCode = pi.versionCode;
					}
				}
				catch (Exception ex)
				{
				}
				
				cached.destPath = PackageOps.dataAppPath+packageName+".apk";
					
				saveBackup(packageName, cached);
				return;				
			}
		}
		// Archive errors are ignored, so the version fields keep whatever the entry held before.
		try
		{
			PackageManager pm = packageManager;
			PackageInfo pi = pm.getPackageArchiveInfo(pmw_settings.getBackupDir(context)+"/"+info.packageName+"/"+info.packageName+".apk", 0);
			if (pi != null)
			{
				entry.version = pi.versionName;
				entry.versionCode = pi.versionCode;
			}
		}
		catch (Exception ex)
		{
		}
		
		// System apps go back under PackageOps.systemAppPath with the source file's name, so
		// sourceDir /x/Foo.apk gives systemAppPath + Foo.apk. Other apps keep their installed
		// path.
		if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM )
		{
			entry.destPath = PackageOps.systemAppPath+new File(info.sourceDir).getName();
		}
		else
		{
			if (info.sourceDir != null)
				entry.destPath = info.sourceDir;
			else
				entry.destPath = info.publicSourceDir;
		}

		saveBackup(info.packageName,entry);
		
	}
	/**
	 * Updates the row when getBackup finds a record and inserts one otherwise. The map changes
	 * only after the database call returns without throwing, so a failed write leaves the cached
	 * entry as it was. Calling getBackup first also makes sure backupCache exists before put.
	 */
	public static void saveBackup(String packageName, CacheEntry backup)
	{
		if (database == null)
			return;
		
		if (getBackup(packageName) != null)
		{
			try 
			{
				ContentValues cv = new ContentValues();
				cv.put("package",packageName);
				cv.put("name",backup.name);
				cv.put("dest",backup.destPath);
				cv.put("version",backup.version);
				cv.put("code", backup.versionCode);	
				database.update("backups", cv, "package = ?", new String[] {packageName});
				backupCache.put(packageName,backup);
			}
			catch (Exception ex)
			{
				Log.e("process_monitor_widget","Failed to update backup information",ex);
			}
		}
		else
		{
			try 
			{
				ContentValues cv = new ContentValues();
				cv.put("package",packageName);
				cv.put("name",backup.name);
				cv.put("dest",backup.destPath);
				cv.put("version",backup.version);
				cv.put("code", backup.versionCode);	
				database.insert("backups", null, cv);
				backupCache.put(packageName,backup);
			}
			catch (Exception ex)
			{
				Log.e("process_monitor_widget","Failed to save backup information",ex);
			}
		}
	}
	/**
	 * getBackup runs first so that backupCache exists for the remove. The row is deleted only when
	 * a record was cached.
	 */
	public static void deleteBackup(String packageName)
	{
		if (database == null)
			return;
		
		if (getBackup(packageName) != null)
		{
			database.delete("backups", "package = ?", new String[] {packageName});
		}
		backupCache.remove(packageName);
	}
	/**
	 * Returns the icon from the memory map or the icons table, falling back to the PackageManager.
	 * A fresh icon is cached in memory and, if it is a BitmapDrawable, stored as a PNG blob at
	 * quality 100. Other drawable types fail the cast, the exception is swallowed and the drawable
	 * is still returned. An Error such as running out of memory is logged, a collection is
	 * requested and null is returned.
	 */
	public final Drawable getIcon(ApplicationInfo info)
	{
		try {
			Drawable drawable = loadIcon(info.packageName);
			if (drawable != null) return drawable;
			
			drawable = packageManager.getApplicationIcon(info);
			if (drawable == null) return drawable;
			
			String packageName = info.packageName;
			
			//save this as cache for later
			iconCache.put(packageName,drawable);
			if (database == null)
				return drawable;
			
			try 
			{
				Bitmap icon = ((BitmapDrawable)drawable).getBitmap();
				if (icon == null)
					return drawable;
				
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.PNG,100,os);
				byte[] buffer = os.toByteArray();
				ContentValues cv = new ContentValues();
				cv.put("package",packageName);
				cv.put("icon",buffer);
				database.insert("icons", null, cv);
			}
			catch (Exception ex)
			{
				//not a bitmap drawable...
			}
			return drawable;
		}
		catch (Error ex) {
			Log.e("process_monitor_widget","Failed to create drawable from APK "+info.packageName+" in DB",ex);
			System.gc();
		}
		catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Looks in memory and the icons table only and never asks the PackageManager.
	 */
	public static Drawable getCachedIcon(String packageName)
	{
		try {
			return loadIcon(packageName);
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	public static String getCachedName(String packageName)
	{
		return loadName(packageName);
	}
	/**
	 * Reads the first two lines of <backupDir>/<pkg>/info.txt. The array always has two slots, and
	 * a slot stays null when the file is missing or too short.
	 */
	public final String [] readInfoFile(String packageName)
	{
		BufferedReader reader = null;
		String [] result = new String[2];
		try 
		{
	    	reader = new BufferedReader(new FileReader(pmw_settings.getBackupDir(context)+"/"+packageName+"/info.txt"),128);
	    	result[0] = reader.readLine(); //name
	    	result[1] = reader.readLine();
	    	reader.close();
		}
		catch (Exception ex) {
			if (reader != null) {
				try {reader.close();} catch (IOException ex2) {}
			}
		}
		return result;
	}
	/**
	 * Checks the memory map first, then decodes and memoises the first matching row of icons.
	 * Returns null on a miss, a null database or any failure.
	 */
	private static Drawable loadIcon(String packageName)
	{
		Drawable drawable = (Drawable)iconCache.get(packageName);
		if (drawable != null) return drawable;
		
		if (database == null)
			return null;
		
		try {
			Cursor c = database.query("icons", new String[] {"icon"}, "package = ?", new String[] {packageName}, null, null, null);
			if (c != null)
			{
				try {
				if (c.moveToFirst()) {
					byte [] buffer = c.getBlob(c.getColumnIndex("icon"));
					Bitmap bmp = BitmapFactory.decodeByteArray(buffer,0,buffer.length);
					drawable = new BitmapDrawable(bmp);
					
					iconCache.put(packageName,drawable); //save drawable in cache for later
				}
				} finally {
					c.close();
				}
			}
		}
		catch (Exception ex)
		{
			Log.w("process_monitor_widget","Failed loading package drawable "+packageName);
			drawable = null;
		}
			
		return drawable;
	}
	/**
	 * Returns null without touching nameCache when the database is null. Otherwise it fills
	 * nameCache from the whole names table on first use. A failed query leaves the map partly
	 * filled, and it is not reloaded.
	 */
	private static String loadName(String packageName)
	{
		if (database == null)
			return null;
		
		if (nameCache == null)
		{
			nameCache = new HashMap();
			
			try {
	    		Cursor c = database.query("names", new String[] {"package","name"}, null, null, null, null, null);
	    		if (c != null)
	    		{
	    			try {
	    			while (c.moveToNext())
	    			{
	    				String pkg = c.getString(c.getColumnIndex("package"));
	    				String name= c.getString(c.getColumnIndex("name"));

	    				nameCache.put(pkg,name);
	    			}
	    			} finally {
	    				c.close();
	    			}
	    		}
			}
			catch (Exception ex)
			{
				
			}

		}
		return (String)nameCache.get(packageName);
		
	}
	/**
	 * Tries the cached name, then the PackageManager label, then info.name, then the package name.
	 * A label found this way goes into nameCache and is inserted into names only when a database
	 * exists, and insert errors are ignored.
	 */
	final public String getAppName(ApplicationInfo info)
	{
		String label = loadName(info.packageName);
		if (label == null)
		{
			CharSequence cs = packageManager.getApplicationLabel(info);
			if (cs != null)
			{
				label = cs.toString();
				if (label == null)
				{
					if (info.name != null)
						label = info.name;
					else //nothing else to show...
						label = info.packageName;
				}
			}
			else if (info.name != null)
				label = info.name;
			else
				label = info.packageName; //packageName, at least
				
			String packageName = info.packageName;
			
			if (database == null)
				return label;
			
			if (nameCache != null)
				nameCache.put(packageName, label);
			
			try
			{
				ContentValues cv = new ContentValues();
				cv.put("package",packageName);
				cv.put("name",label);
				database.insert("names", null, cv);
			}
			catch (Exception ex) { }

		}
		return label;
	}
}
