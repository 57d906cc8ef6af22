/*
 * Cycles the battery graph through three series from the analyzer's sampleMap when the battery
 * graph itself is clicked, and restores it when any other view is clicked. The current series is
 * recognized by the first key from the graph's seriesMap: -256 moves to -257, -257 to -258, and
 * -258 either returns to -256 or gives the space to the secondary graph. A click on another view
 * reloads -256, shows the battery graph and hides the secondary graph.
 */
package ccc71.pmw.lib;

import android.util.Log;
import android.view.View;

import ccc71.pmw.process.ProcessSettings;

import java.util.Iterator;
import java.util.Set;

final class BatteryViewClickListener implements View.OnClickListener {
	final pmw_analyzer analyzer;
	BatteryViewClickListener(pmw_analyzer _analyzer) {
		analyzer = _analyzer;
	}
	@Override
	public final void onClick(View view) {
		if (view == analyzer.batteryGraph) {
			final Set<Integer> keys = analyzer.batteryGraph.seriesMap.keySet();
			Iterator<Integer> iterator = keys.iterator();
			if (iterator.hasNext()) {
				// cycles battery level -> (dis)charge current -> temperature
				switch(iterator.next()) {
					case -258:
						// With partial data or in graphs-only mode the cycle wraps back to -256;
						// otherwise the battery graph is hidden and the secondary graph shown in
						// its place.
						if ( (analyzer.recorder.hasFullData() == false) || (analyzer.graphsOnly==true) ) {
							analyzer.batteryGraph.setData((ProcessSettings) analyzer.sampleMap.get(-256),
									analyzer.recorder.getRefreshRate(), analyzer.timeSpan, "% available", analyzer.recorder.getStartTime());
							break;
						}
						analyzer.batteryGraph.setVisibility(View.GONE);
						analyzer.secondaryGraph.setVisibility(View.VISIBLE);
						break;	
					case -257:
						Log.d("process_monitor_widget", "Battery view set to temperature");
						analyzer.batteryGraph.setData((ProcessSettings) analyzer.sampleMap.get(-258),
								analyzer.recorder.getRefreshRate(), analyzer.timeSpan, "temperature", analyzer.recorder.getStartTime());
						Log.d("process_monitor_widget", "Battery view ready");

						break;	
					case -256:
						analyzer.batteryGraph.setData((ProcessSettings) analyzer.sampleMap.get(-257),
								analyzer.recorder.getRefreshRate(), analyzer.timeSpan, "(dis)charge (mA)", analyzer.recorder.getStartTime());
						break;	
					default:
						break;	
				}
			}
			else {
				// An empty series map starts the cycle at -256.
				analyzer.batteryGraph.setData((ProcessSettings) analyzer.sampleMap.get(-256),
						analyzer.recorder.getRefreshRate(), analyzer.timeSpan, "% available", analyzer.recorder.getStartTime());
			}
		}
		else {
			analyzer.batteryGraph.setData((ProcessSettings) analyzer.sampleMap.get(-256), 
					analyzer.recorder.getRefreshRate(), analyzer.timeSpan, "% available", analyzer.recorder.getStartTime());
			analyzer.batteryGraph.setVisibility(View.VISIBLE);
			analyzer.secondaryGraph.setVisibility(View.GONE);
		}
	}

}
