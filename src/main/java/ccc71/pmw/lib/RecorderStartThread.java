/*
 * Resets pmw_recorder for a new recording on its own thread: it saves the current recording,
 * replaces the state maps, restarts the clock and sets how many samples remain.
 */
package ccc71.pmw.lib;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;

final class RecorderStartThread extends Thread {
	final pmw_recorder recorder;

	RecorderStartThread(pmw_recorder r) {
		recorder = r;
	}
	
	@Override
	public final void run() {
		super.run();
		recorder.saveRecording(recorder.context, true);
		recorder.startTime = new Date();
		recorder.states = new HashMap<>();
		recorder.auxStates = new HashMap<>();
		recorder.remainingSamples = pmw_settings.getRecordDuration(recorder.context);
		Log.d("process_monitor_widget", "Recording precisely every " + (recorder.refreshSeconds/1000) + " seconds and for " + (recorder.remainingSamples/60) + " minutes");
		// remainingSamples holds seconds here and refreshSeconds holds milliseconds; for example,
		// 3600 and 60000 give 3600/60 = 60, then 61 after the increment.
		recorder.remainingSamples = recorder.remainingSamples/(recorder.refreshSeconds/1000);
		recorder.remainingSamples++;
	}
}
