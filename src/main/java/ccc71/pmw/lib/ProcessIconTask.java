/*
 * Puts the icon of the shown process on a button. findProcess runs in the background: it refreshes
 * the process list, looks up processId and stores the match in the activity's processInfo.
 * onPostExecute runs on the UI thread, draws that icon into a square bitmap kept on the activity
 * and places it by screen orientation. Without a process or icon the button has no drawables. The
 * button is made visible in every case.
 */
package ccc71.pmw.lib;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.android.BackgroundTask;

/**
 * Resolves processId to a process in the background, then puts that process's icon on the button.
 */
final class ProcessIconTask extends BackgroundTask {
	private final Button	button;
	final pmw_logcat	logcat;

	ProcessIconTask(final pmw_logcat logcat, final Button button) {
		super();
		this.logcat = logcat;
		this.button = button;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return findProcess();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		if (this.logcat.processInfo != null && this.logcat.processInfo.icon != null) {
			// The size is density squared times 25, because density multiplies twice. At density 2
			// it is 2*25 = 50, then 2*50 = 100, giving a 100 by 100 pixel bitmap.
			float f = logcat.getResources().getDisplayMetrics().density*25;
			f = logcat.getResources().getDisplayMetrics().density*f;
			this.logcat.bitmap = Bitmap.createBitmap((int) f, (int) f,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(this.logcat.bitmap);
			this.logcat.processInfo.icon.setBounds(0, 0, (int) f, (int) f);
			this.logcat.processInfo.icon.draw(canvas);

			// In landscape the icon goes left of the text. Otherwise it goes above it.
			if (this.logcat.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				button.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.logcat.bitmap),
						null, null, null);
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(this.logcat.bitmap), null, null);
			}
		} else {
			// Clears any icon set earlier.
			button.setCompoundDrawables(null, null, null, null);
		}
		button.setVisibility(View.VISIBLE);
	}

	private Void findProcess() {
		ProcessMonitor processes = new ProcessMonitor(this.logcat);
		// The list is refreshed before the lookup, so processes that started recently can be
		// found.
		processes.refreshFromProc(false, true);
		// A null or non-numeric processId throws NumberFormatException and leaves processInfo
		// unchanged.
		try {
			this.logcat.processInfo = processes.findByPid(Integer.parseInt(this.logcat.processId));
		} catch (NumberFormatException e) {
		}
		// Runs even when the lookup left processInfo null or unchanged.
		processes.updateProcessStats(this.logcat.processInfo);
		Log.d("process_monitor_widget", "Got a process ID: " + this.logcat.processId + " process @ "
				+ this.logcat.processInfo);
		return null;
	}
}
