/*
 * Forwards any message to the log activity's addPendingLines, whatever its content.
 */
package ccc71.pmw.lib;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class LogcatHandler extends Handler {
	/**
	 * A weak reference, so queued messages do not keep the activity in memory. After it is
	 * collected, messages are ignored.
	 */
	private WeakReference<pmw_logcat>	logcatRef;

	public LogcatHandler(final pmw_logcat logcat) {
		super();
		this.logcatRef = new WeakReference<pmw_logcat>(logcat);
	}

	@Override
	public final void handleMessage(final Message msg) {
		pmw_logcat logcat = this.logcatRef.get();
		if (logcat != null)
			logcat.addPendingLines();
	}
}
