/*
 * Background task that fills pmw_analyzer_list's table with stored recordings. The background step
 * lists the recordings directory into analyzer.fileNames and publishes one row per file, after a
 * current-recording row when the recorder is registered. onProgressUpdate adds each row on the UI
 * thread, and onPostExecute adds a placeholder when there are no files.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.utils.android.BackgroundTask;

import java.io.File;
import java.util.Arrays;

final class RecordingListTask extends BackgroundTask {

	/** Analyzer owning the view. */
	final pmw_analyzer_list analyzer;
	private final TableLayout container;

	/** Font size of the rows. */
	private final float textSize;

	RecordingListTask(pmw_analyzer_list list, TableLayout layout, float f) {
		analyzer = list;
		container = layout;
		textSize = f;
	}

	@Override
	protected final Object doInBackground(Object...args) {
		return listRecordings();
	}
	
	@Override
	protected final void onPostExecute(Object v) {
		super.onPostExecute(v);
		if (analyzer.fileNames == null || analyzer.fileNames.length == 0) {
			TableRow tableRow = new TableRow(analyzer);
			TextView text = new TextView(analyzer);
			text.setPadding(2, 2, 2, 2);
			text.setTextSize(textSize);
			text.setText("no recording found");
			text.setGravity(Gravity.CENTER);
			tableRow.addView(text);
			container.addView(tableRow);
		}
	}

	/** Retrieve the list of recording while updating the UI. */
	private Void listRecordings() {
		File file = new File(pmw_settings.getRecordingsDir(analyzer));
		// File.list returns null for a missing or unreadable directory. The empty array used
		// instead lets the code below and onPostExecute see zero files.
		analyzer.fileNames = file.list();
		if (analyzer.fileNames == null) {
			analyzer.fileNames = new String[0];
		}

		if (pmw_recorder.isRegistered()) {
			// Index -1 marks the in-progress recording row, which onProgressUpdate follows with a
			// divider.
			publishProgress(analyzer.getString(ResourceIds.current_recording), Integer.valueOf(-1));
		}

		// Any exception ends the listing silently, and rows already published stay.
		try {
			if (analyzer.fileNames != null) {
				String title = pmw_recorder.getStartName();
				Arrays.sort(analyzer.fileNames);
				// List the recordings in reverse order.
				int numNames = analyzer.fileNames.length - 1;
				for (int i = numNames; i >= 0; i--) {
					// The display name drops the last four characters of the file name; for
					// example, a 12-character name keeps its first 8. A name equal to the
					// recorder's start name is skipped.
					String message = analyzer.fileNames[i].substring(0, analyzer.fileNames[i].length() - 4);
					if (message.equals(title)) {
						continue; // We do not care about running recordings.
					}
					publishProgress(message + " (" + pmw_recorder.readRecordingLength(pmw_settings.getRecordingsDir(analyzer) + "/" + analyzer.fileNames[i]) + ")", Integer.valueOf(i));
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected final void onProgressUpdate(Object... details) {
		super.onProgressUpdate(details);
		String message = (String) details[0];
		int index = (Integer) details[1];
		// Rows are drawn two units larger than textSize, while the empty-list placeholder uses
		// textSize itself.
		pmw_analyzer_list.addRow(analyzer, container, message, index, textSize + 2.0F);

		if (index == -1) {
			View divider = new View(analyzer);
			divider.setBackgroundResource(DrawableIds.divider);
			divider.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1));
			container.addView(divider);
		}
	}
}
