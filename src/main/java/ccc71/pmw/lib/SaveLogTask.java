/*
 * Writes the collected log rows to a new timestamped file in the log directory and reports the
 * outcome with a toast. The file starts with a header line containing "logcat" and an underline. A
 * Process line follows when a process is known. Then comes one line per row, prefixed by its level
 * letter. LoadLogTask parses this layout back.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.widget.Toast;

import ccc71.utils.android.BackgroundTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class SaveLogTask extends BackgroundTask {
	private final ArrayList<String>	lines;
	final SaveLogClickListener	parent;
	private final ArrayList<Integer> levels;

	SaveLogTask(final SaveLogClickListener parent, final ArrayList<String> lines, final ArrayList<Integer> levels) {
		super();
		this.parent = parent;
		this.lines = lines;
		this.levels = levels;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return writeLogFile();
	}

	@Override
	protected final void onProgressUpdate(final Object... values) {
		// Success publishes {filename}. A directory that can't be made publishes {null, dir}, and
		// any other exception publishes {null}.
		String[] fn = (String[]) values;
		super.onProgressUpdate(fn);
		String filename = fn[0];
		if (filename != null) {
			Toast.makeText(this.parent.logcat,
					this.parent.logcat.getResources().getString(ResourceIds.text_saved_to)
					+ " " + filename, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.parent.logcat,
					this.parent.logcat.getResources().getString(ResourceIds.text_save_failed)
					+ (fn.length > 1 ? " " + fn[1] : ""), Toast.LENGTH_SHORT).show();
		}
	}

	private Void writeLogFile() {
		BufferedWriter writer = null;
		String filename = pmw_settings.getLogDir(this.parent.logcat);
		try {
			
			File wd = new File(filename);
			// If the directory is missing, mkdirs is tried once and the check is repeated. If it
			// still fails, nothing is written.
			if (!wd.isDirectory() || !wd.exists()) {
				wd.mkdirs();
				
				if (!wd.isDirectory() || !wd.exists()) {
					publishProgress(new String[] { null, filename });
					return null;
				}
					
			}
			
			// create log file...
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			// The name is the time in yyyy-MM-dd_HH-mm-ss form plus ".log", so two saves in the
			// same second use the same name. The false flag overwrites the older file.
			filename = filename + "/"
					+ sdf.format(new Date());
			filename += ".log";
			Log.w("process_monitor_widget", "Saving logs to " + filename);
			writer = new BufferedWriter(new FileWriter(filename, false), 8192);
			writer.write("System Tuner (logcat)\r\n");
			writer.write("=====================\r\n");
			// This line makes LoadLogTask treat each later line as one entry. Without it, the
			// loader joins lines in pairs.
			if (this.parent.logcat.processInfo != null)
				writer.write("Process " + this.parent.logcat.processInfo.processName + "("
						+ this.parent.logcat.processInfo.packageName + ")\r\n");
			final int count = this.lines.size();
			for (int i = 0; i < count; i++) {
				int level = this.levels.get(i);
				String line = this.lines.get(i);
				// Levels 0 to 4 map to V, I, D, W and E. Any other id, such as -1, is written as
				// U.
				switch (level) {
				case 0:
					writer.write("V/"+line);
					break;
				case 1:
					writer.write("I/"+line);
					break;
				case 2:
					writer.write("D/"+line);
					break;
				case 3:
					writer.write("W/"+line);
					break;
				case 4:
					writer.write("E/"+line);
					break;
				default:
					writer.write("U/"+line);
				}
				writer.write("\r\n");
			}
			writer.close();
			publishProgress(new String[] { filename });
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to store log to "+filename+" message:" + e);
			publishProgress(new String[] { null });
		}
		finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e1) {
			}
		}
		return null;
	}
}
