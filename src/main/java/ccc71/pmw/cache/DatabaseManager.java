/*
 * Shares one DatabaseHelper and one writable SQLiteDatabase across all DatabaseManager instances
 * through static fields guarded by the class lock. Each constructor call increments a reference
 * count and opens the database only when the count is zero and no helper exists; finalize
 * decrements the count and closes both database and helper once it returns to zero.
 */
package ccc71.pmw.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseManager {

	final protected Context context;
	static protected DatabaseHelper helper;
	static protected SQLiteDatabase database;
	
	// number of live instances sharing the database
	private static Integer refCount=0;
	
	public static SQLiteDatabase getDatabase() {
		return database;
	}
	public DatabaseManager(Context context) {
		this.context  = context.getApplicationContext();
		
		synchronized (DatabaseManager.class) {
			if (refCount == 0) {
				Log.d("process_monitor_widget","Opening database from "+getClass().getName());
				
				if (helper == null) {
					helper = new DatabaseHelper(this.context);
					try {
						// If opening throws, helper stays set and database stays null, so
						// getDatabase returns null until the count reaches zero and finalize
						// clears the helper.
						database = helper.getWritableDatabase();
					}
					catch (Exception ex) {
						Log.e("process_monitor_widget", "Can't open database",ex);
					}
				}
			}
			refCount++;
		}
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		
		synchronized (DatabaseManager.class) {
			refCount--;
			if (refCount == 0) {
				Log.d("process_monitor_widget","Closing database");
				if( database != null ) {
					database.close();
					database=null;
				}
				if( helper != null ) {
					helper.close();
					helper=null;
				}
			}
		}
		System.gc();
	}

}
