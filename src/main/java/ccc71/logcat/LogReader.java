package ccc71.logcat;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Subclasses fill lines on the reader thread, always appending under a lock on lines.
 */
public abstract class LogReader {
	protected ArrayList lines = new ArrayList();//collect all the lines read so far
	protected volatile boolean stopped = false; //When we need to stop reading
	protected boolean silent = false;//don't notify the handler about new lines
	
	protected abstract void readLog(final String parameters, Handler outputHandler);

	/**
	 * Creates the LogReaderThread that later calls readLog with these parameters and handler.
	 */
	public LogReader(Context c, String parameters, Handler outputHandler) {
		new LogReaderThread(this, c, parameters, outputHandler);
	}
	
	public final void stop() {
		stopped = true;
	}

	public final boolean isSilent() {
		return silent;
	}

	public final void setSilent(boolean silent_) {
		silent = silent_;
	}

	/**
	 * Returns the live list, not a copy; callers must lock on it while iterating.
	 */
	public final ArrayList getLines() {
		synchronized (lines) {
			return lines;
		}
	}
}
