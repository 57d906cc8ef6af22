/*
 * Uncaught-exception handler that appends a timestamped stack trace to the application's
 * crashReportPath, plus the direct cause's trace when there is one. It then passes the exception
 * to application.previousHandler, so the earlier handling still follows.
 */
package ccc71.pmw.lib;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

final class CrashReportHandler implements Thread.UncaughtExceptionHandler {

	final pmw_application application;

	CrashReportHandler(pmw_application app) {
		this.application = app;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		Log.e("process_monitor_widget", "Received uncaught exception", throwable);
		try {
			// The file is opened in append mode, so reports from successive crashes collect in one
			// file. If it cannot be opened, only the report is skipped; the exception is still
			// forwarded.
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.application.crashReportPath, true)));
			Date date = new Date();
			printWriter.println("Crash report " + date.toLocaleString());
			printWriter.println("------------");
			throwable.printStackTrace(printWriter);
			if (throwable.getCause() != null) {
				printWriter.println("-= Caused by =-");
				throwable.getCause().printStackTrace(printWriter);
			}
			printWriter.println("------------");
			printWriter.flush();
			printWriter.close();
		} catch (FileNotFoundException e) {
		}
		Log.i("process_monitor_widget", "Finished logging uncaught exception");
		this.application.previousHandler.uncaughtException(thread, throwable);
		return;
	}
}
