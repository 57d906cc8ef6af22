/*
 * Loads a saved log file in the background and shows it in place of the live log. The file must
 * start with the header that SaveLogTask writes: a line containing "logcat", an underline, and an
 * optional "Process" line. A successful load stops the live reader, sets restoring and clears
 * kernelMode. onPostExecute then puts the rows on screen and disables clear, save and the pause
 * box. On an exception the lines are dropped and onProgressUpdate shows a failure toast, restarts
 * the live reader and cancels the task.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

final class LoadLogTask extends BackgroundTask {
	private final File	file;
	/**
	 * Filled on the background thread and read in onPostExecute.
	 */
	final ArrayList<String>				lines;
	final LogFileSelectedListener			parent;

	LoadLogTask(final LogFileSelectedListener parent, final File file) {
		super();
		this.parent = parent;
		this.file = file;
		this.lines = new ArrayList<String>();
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return readLogFile();
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// Nothing is touched once the activity is finishing.
		if (!this.parent.parent.parent.logcat.isFinishing()) {
			// A loaded file disables clear, save and the pause box. An empty result re-enables them.
			if (lines.size() != 0) {
				try {
					pmw_logcat.logContainer.removeAllViews();
				} catch (Exception e) {
					Log.e("android_tuner", "Failed to clear logcat screen: " + e);
				}
				// Rows are created from the last line of the file back to the first.
				for (int i = this.lines.size()-1; i >= 0; i--)
					this.parent.parent.parent.logcat.createLogView(this.lines.get(i));
				((Button) this.parent.parent.parent.logcat.findViewById(LayoutIds.button_clear)).setEnabled(false);
				((Button) this.parent.parent.parent.logcat.findViewById(LayoutIds.button_save)).setEnabled(false);
				((Button) this.parent.parent.parent.logcat.findViewById(ViewIds.log_checkbox)).setEnabled(false);
			} else {
				((Button) this.parent.parent.parent.logcat.findViewById(LayoutIds.button_clear)).setEnabled(true);
				((Button) this.parent.parent.parent.logcat.findViewById(LayoutIds.button_save)).setEnabled(true);
				((Button) this.parent.parent.parent.logcat.findViewById(ViewIds.log_checkbox)).setEnabled(true);
			}
		}
	}

	@Override
	protected final void onProgressUpdate(final Object... values) {
		// Reached only through the publishProgress call in readLogFile's failure path.
		super.onProgressUpdate(values);
		Toast.makeText(this.parent.parent.parent.logcat,
				this.parent.parent.parent.logcat.getResources().getString(ResourceIds.text_load_failed), Toast.LENGTH_SHORT).show();
		this.parent.parent.parent.logcat.initLogReader();
		cancel();
	}

	private Void readLogFile() {
		BufferedReader buffreader = null;
		try {
			buffreader = new BufferedReader(new FileReader(this.file), 8192);
			String readString = buffreader.readLine();
			// If the first line lacks "logcat", no lines are read and restoring is still set. The
			// empty list then re-enables the buttons.
			if (readString.contains("logcat")) {
				// Skips the underline line.
				readString = buffreader.readLine();
				// The live reader is stopped only after the header has matched, so a file of the
				// wrong type leaves it running.
				this.parent.parent.parent.logcat.stopReader();
				readString = buffreader.readLine();
				boolean isMultiline = true;
				// With a Process header, each line is one entry. Without it, each entry joins two
				// physical lines with a space, so lines A, B, C, D give "A B" and "C D".
				if (readString.startsWith("Process")) {
					readString = buffreader.readLine();
					isMultiline = false;
				}
				do {
					if (isMultiline) {
						String tmp = buffreader.readLine();
						if (tmp != null)
							readString += " " + tmp;

					}
					this.lines.add(readString);
					readString = buffreader.readLine();
				} while (readString != null);
			}
			buffreader.close();
		} catch (Exception e) {
			Log.e("android_tuner", "Failed to load log file, restarting logcat", e);
			try {
				if (buffreader != null)
					buffreader.close();
			} catch (IOException e1) {
			}

			this.lines.clear();
			publishProgress(new Void[0]);
			return null;
		}
		// Set from the background thread once reading has finished. OptionsDialogClickListener
		// uses restoring to offer reset.
		this.parent.parent.parent.logcat.restoring = true;
		this.parent.parent.parent.logcat.kernelMode = false;
		return null;
	}

}
