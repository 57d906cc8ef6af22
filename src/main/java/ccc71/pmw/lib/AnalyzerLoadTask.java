/*
 * Prepares a pmw_analyzer screen as a background task: doInBackground fills the analyzer's fields
 * with the screen-size mode, the sorted recording file names, the loaded recording or saved state,
 * four titles, text size and row color. onPostExecute then redraws the graphs and refreshes the
 * options menu, so both steps see those fields already set.
 */
package ccc71.pmw.lib;

import android.content.Intent;

import ccc71.utils.android.BackgroundTask;
import ccc71.utils.android.PlatformCompat;

import java.io.File;
import java.util.Arrays;

final class AnalyzerLoadTask extends BackgroundTask {
	final pmw_analyzer analyzer;
	private final Intent intent;
	AnalyzerLoadTask(pmw_analyzer _analyzer, Intent _intent) {
		analyzer = _analyzer;
		intent = _intent;
	}
	@Override
	protected final Object doInBackground(Object... arg0) {
		analyzer.graphsOnly = PlatformCompat.getInstance().isLargeScreen(analyzer);
		analyzer.recordingDir = new File(pmw_settings.getRecordingsDir(analyzer));
		// File.list returns null when the directory is missing or cannot be read, hence the check;
		// names are then sorted lexicographically.
		analyzer.recordingFiles = analyzer.recordingDir.list();
		if (analyzer.recordingFiles!= null)
			Arrays.sort(analyzer.recordingFiles);
		// An intent carrying a recording name loads that file; without it the recorder's own saved
		// state is loaded.
		analyzer.recordingName = intent.getStringExtra("ccc71.pmw.recording");
		if (analyzer.recordingName != null)
			analyzer.recorder.loadRecording(analyzer, analyzer.recordingName);
		else
			analyzer.recorder.loadState(analyzer);
		
		analyzer.cpuTitle = analyzer.getResources().getString(ResourceIds.text_cpu_usage);
		analyzer.memTitle = analyzer.getResources().getString(ResourceIds.text_memory_usage);
		analyzer.widgetTitle = analyzer.getResources().getString(ResourceIds.text_cpu_frequencies);
		analyzer.lastTitle = analyzer.getResources().getString(ResourceIds.text_details);

		analyzer.zoomLevel= pmw_settings.getFontSize(analyzer);
		analyzer.graphMode = pmw_settings.getRowColor(analyzer);


		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		analyzer.refreshGraphs();
		PlatformCompat.getInstance().refreshOptionsMenu(analyzer);
	}
}
