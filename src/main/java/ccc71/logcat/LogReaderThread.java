package ccc71.logcat;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * Thread that runs one reader's readLog from start to finish.
 */
final class LogReaderThread extends Thread {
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
		// Started only now that the fields are set (a PriorityThread starts in its constructor,
		// before them, and run() then found no reader).
		setPriority(Thread.MIN_PRIORITY);
		start();
	}

	@Override
	public final void run() {
		Log.w("android_tuner", "Starting log reader " + this);
		// Blocks until the reader stops or fails, so the next log marks the end of reading.
		reader.readLog(command, handler);
		Log.w("android_tuner", "Stopping log reader " + this);
	}
}
