/*
 * Installs a crash handler as the default handler for uncaught exceptions in the process, keeping
 * the previous handler and the crash report path in fields. It also opens a DatabaseManager that
 * onTerminate finalizes.
 */
package ccc71.pmw.lib;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import ccc71.pmw.cache.DatabaseManager;

public class pmw_application extends Application {

	private DatabaseManager statsStore;
	private Thread.UncaughtExceptionHandler crashHandler;
	String crashReportPath;
	Thread.UncaughtExceptionHandler previousHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		crashReportPath = Environment.getExternalStorageDirectory() + "/pmw/crash_reports.txt";
		// The null check keeps the handler from being installed twice.
		if (crashHandler == null) {
			Log.w("process_monitor_widget", "Loading exception handler onto file "+crashReportPath);
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			crashHandler = new CrashReportHandler(this);
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		statsStore = new DatabaseManager(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		try {
			// Anything thrown by finalize is printed and goes no further.
			statsStore.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
