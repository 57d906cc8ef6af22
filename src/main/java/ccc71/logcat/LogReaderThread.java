package ccc71.logcat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ccc71.utils.android.PriorityThread;

/**
 * Thread that runs one reader's readLog from start to finish.
 */
final class LogReaderThread extends PriorityThread {
	private final String command;
	private final Handler handler;
	private final Context context;
	final LogReader reader;

	LogReaderThread(LogReader reader_, Context c, String command_, Handler outputHandler) {
		super();
		reader= reader_;
		context = c;
		command = command_;
		handler = outputHandler;
	}

	@Override
	public final void run() {
		Log.w("android_tuner", "Starting log reader " + this);
		// Blocks until the reader stops or fails, so the next log marks the end of reading.
		reader.readLog(command, handler);
		Log.w("android_tuner", "Stopping log reader " + this);
	}
}
