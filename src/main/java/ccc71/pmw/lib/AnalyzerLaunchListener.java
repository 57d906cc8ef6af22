/*
 * Handles a tap on a row of pmw_analyzer_list by tinting the row, starting the pmw_analyzer
 * activity and then finishing the list activity. The view id is read as an index into the list's
 * fileNames, and -1 is treated as the recording in progress.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ccc71.utils.SettingCache;

/**
 * Click callback to launch pmw_analyzer.
 */
final class AnalyzerLaunchListener implements View.OnClickListener {

	final pmw_analyzer_list analyzer;

	AnalyzerLaunchListener(pmw_analyzer_list list) {
		analyzer = list;
	}

	@Override
	public final void onClick(View view) {
		view.setBackgroundColor(0x408080FF);
		try {
			int id = view.getId();
			Intent intent = new Intent();
			intent.setClassName(analyzer.getPackageName(), analyzer.getPackageName() + ".pmw_analyzer");
			if (id != -1) {
				intent.putExtra("ccc71.pmw.recording", pmw_settings.getRecordingsDir(analyzer) + "/" + analyzer.fileNames[view.getId()]);
			} else {
				// For id -1 the launch is refused with a toast when SettingCache reports enabled.
				// Otherwise pmw_analyzer starts without a recording extra.
				if (SettingCache.isEnabled(analyzer)) {
					Toast.makeText(analyzer, analyzer.getString(ResourceIds.current_recording_unavailable), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			analyzer.startActivity(intent);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Error launching process details:" + e.getMessage());
		}
		// finish this activity
		analyzer.finish();
	}
}
