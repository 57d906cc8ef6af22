/*
 * Polls the kernel log with dmesg -c every four seconds, so each poll returns only messages logged
 * since the last one. Each line is rewritten into a priority-tagged form, and the batch is
 * appended to the shared lines list, with the handler notified unless silent. It runs on the
 * reader thread until stop() is seen.
 */
package ccc71.logcat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import ccc71.pmw.process.ShellCommand;

import java.util.ArrayList;

public final class KernelLogReader extends LogReader {

	public KernelLogReader(Context c, Handler h) {
		super(c, null, h);
	}

	@Override
	protected final void readLog(final String parameters, Handler outputHandler) {
		// Staging list, emptied into lines in one step under the lines lock.
		final ArrayList mBuffers = new ArrayList();
		String priority;

		while (true) {
			final ArrayList out = (new ShellCommand("dmesg -c", null, true, null, false, false)).getOutput();
			final int size = out.size();
			for (int j = 0; j < size; ++j) {
				String line = (String) out.get(j);
				// Lines of zero or one character are skipped because charAt(1) needs a second
				// character.
				if (line.length() <= 1) {
					continue;
				}
				switch (line.charAt(1)) {
				case '1': priority = "F"; break;
				case '2': priority = "E"; break;
				case '3': priority = "W"; break;
				case '4': priority = "I"; break;
				case '5': priority = "D"; break;
				case '6': priority = "V"; break;
				default: priority = "U"; break;
				}
				// Example: "<6>[ 1234.567890] foo" becomes "123456 1234.567890 V/ foo"; lines of
				// 16 characters or fewer keep their text unchanged.
				if (line.length() > 16) {
					line = "123456" + line.substring(4, 16) + 
							" " + priority + "/" + line.substring(17);
				}
				mBuffers.add(line);
				if (stopped || mBuffers.size() > 4000) {
					break;
				}
			}

			// stop() takes effect only here or inside the line loop, so it can wait up to one
			// four-second sleep.
			if (stopped) {
				return;
			}

			if (mBuffers.size() != 0) {
				synchronized (lines) {
					lines.addAll(mBuffers);
					mBuffers.clear();
				}
				if (!silent) {
					outputHandler.sendMessage(new Message());
				}
			}

			SystemClock.sleep(4000);
		}
	}
}
