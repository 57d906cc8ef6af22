/*
 * Streams logcat in time format from a shell process, optionally keeping only lines whose PID
 * field matches the parameters. About every four seconds the kept lines move in a batch into the
 * shared lines list, and the handler is notified unless silent. It runs until stop() is seen or a
 * sleep is interrupted, and the finally block closes the process and the reader.
 */
package ccc71.logcat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ccc71.pmw.process.ShellCommand;
import ccc71.utils.SdkVersion;
import ccc71.utils.ShellExecutor;
import ccc71.utils.ShellProcess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class LogcatReader extends LogReader {
	public LogcatReader(Context c, String parameters, Handler h) {
		super(c, parameters, h);
	}

	@Override
	protected final void readLog(String parameters, Handler outputHandler) {
		BufferedReader in = null;
		ShellProcess p = null;
		String s;
		ArrayList mBuffers;

		try {
			try {
				// From API 16 apps normally see only their own log entries, so logcat goes through
				// su when it is available.
				if (SdkVersion.isSdkAtLeast(16) && ShellCommand.suAvailable) {
					p = ShellExecutor.exec("su -c logcat -v time");
				} else {
					p = ShellExecutor.exec("logcat -v time");
				}
				// Only stdout is read, so the other two streams are closed at once.
				p.getStdin().close();
				p.getStderr().close();
			} catch (Exception e) {
				Log.e("android_tuner", "Failed to run logcat -v time", e);
				synchronized (lines) {
					lines.add("Failed to retrieve logcat information");
				}
				if (outputHandler != null) outputHandler.sendMessage(new Message());
				return;
			}
			in = new BufferedReader(new InputStreamReader(p.getStdout()), 8192);
			mBuffers = new ArrayList();
			while (true) {
				Thread.sleep(100);
				while (in.ready()) {
					s = in.readLine();
					// With -v time a line reads like "... D/Tag( 1234): text", so parameters
					// "1234" keeps it; null parameters keep every line.
					if (parameters == null || s.contains(parameters + "):")) {
						mBuffers.add(new String(s));
					}
					// Stopping at 4001 staged lines leaves the remaining output in the stream for
					// the next pass.
					if (stopped || mBuffers.size() > 4000) {
						break;
					}
				}

				if (stopped) {
					//stop requested
					break;
				}
				if (mBuffers.size() == 0) {
					//sleep and continue
					Thread.sleep(3900);
					continue;
				}
				synchronized (lines) {
					lines.addAll(mBuffers);
					mBuffers.clear();
				}
				if (!silent) {
					outputHandler.sendMessage(new Message());
				}
				Thread.sleep(3900);
			}
		} catch (IOException ce) {
			Log.e("android_tuner", "Failed to run cmd logcat", ce);
		} catch (InterruptedException ex) {
			//interrupted: just clean up
		} finally {
			try {
				//ensure we stop the shell process
				if (p != null) p.close();
			} catch (Exception ex) { }
			try {
				if (in != null) {
					while (in.ready()) in.readLine();
					in.close();
				}
			} catch (Exception ex2) {
			}
		}
	}
}
