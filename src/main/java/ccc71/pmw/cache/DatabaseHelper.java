/*
 * Opens the SQLite database "pmw_db" at schema version 12 through SQLiteOpenHelper, which calls
 * onCreate for a new file and onUpgrade when the stored version is lower. Five tables are kept:
 * cached icons and names keyed by package, two name/value tables keyed by name, and a backups
 * table keyed by package. Each callback runs its statements inside one try, so a statement that
 * throws skips every statement after it.
 */
package ccc71.pmw.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade with the
	 * stored number on the next open.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String DATABASE_NAME = "pmw_db";
	
	
	public DatabaseHelper(Context context) {
		super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// Each table has a text primary key, so a plain insert of a second row for the same
			// package or name fails.
			db.execSQL("create table icons (package text primary key not null, icon blob not null);");
			db.execSQL("create table names (package text primary key not null, name text not null);");
			db.execSQL("create table sysctl (name text primary key not null, value text not null);");
			db.execSQL("create table sysctl_values (name text primary key not null, value text not null);");
			db.execSQL("create table backups (package text primary key not null, name text not null, version text not null, dest text,code integer);");	
		}
		catch (Exception ex) {
			// ignored
		}
		
		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
            switch (oldVersion) {

                // Only a version 1 database is migrated: it gains the three tables it lacks, and
                // names and icons are dropped and recreated, which empties both caches. Any other
                // old version falls to the empty default and keeps its tables.
                case 1:
                	try {
                    db.execSQL("create table sysctl (name text primary key not null, value text not null);");
					db.execSQL("create table sysctl_values (name text primary key not null, value text not null);");
					db.execSQL("create table backups (package text primary key not null, name text not null, version text not null, dest text,code integer);");
					db.execSQL("DROP TABLE IF EXISTS names;");
					db.execSQL("create table names (package text primary key not null, name text not null);");
					db.execSQL("DROP TABLE IF EXISTS icons;");
					db.execSQL("create table icons (package text primary key not null, icon blob not null);");
                	}
                	catch (Exception ex) {
                		Log.w("process_monitor_widget","Failed to upgrade database from version "+oldVersion+" to version "+newVersion);
                	}

                default:
                   
            }
		}
	}
}
