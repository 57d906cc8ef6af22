/*
 * Handles taps on analyzer table rows, whose view id is the row's process or pseudo id, and loads
 * the primary and secondary graphs for it. A tap on a new id selects it: the previous label gets
 * its color back from pendingId, and the tapped row's label color is saved there before the label
 * turns white. A repeated tap narrows the graphs to that id while the primary graph shows more
 * than two series; otherwise both graphs reload the full state map.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.ProcessSettings;

import java.util.HashMap;

final class ProcessRowClickListener implements View.OnClickListener {
	final pmw_analyzer analyzer;
	ProcessRowClickListener(pmw_analyzer _analyzer) {
		analyzer = _analyzer;
	}
	@Override
	public final void onClick(View view) {
		final int action = view.getId();
		if (analyzer.pendingAction != action) {
			analyzer.pendingAction = action;
			analyzer.primaryGraph.setSelectedProcess(action);
			analyzer.secondaryGraph.setSelectedProcess(action);
			if (analyzer.statusLabel != null)
				analyzer.statusLabel.setTextColor(analyzer.pendingId);
			TableRow row = (TableRow) view;
			// Child 0 is the icon, so child 1 is the row's name or label view.
			TextView value = (TextView) row.getChildAt(1);
			analyzer.pendingId = value.getTextColors().getDefaultColor();
			analyzer.statusLabel = value;
			value.setTextColor(0xFFFFFFFF);

			if (action<0) {
				// Other negative ids plot their single state in the primary graph and the full
				// map, flagged true, in the secondary graph.
				if (action != -16) {
					analyzer.primaryGraph.setData((ProcessSettings) analyzer.recorder.getStates().get(action), 
							false, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.lastTitle, analyzer.recorder.getStartTime());
					analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), 
							true, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
				}
				else {
					// one colored series per CPU core
					HashMap<Integer, ProcessSettings> map = new HashMap<Integer, ProcessSettings>();
					// Core ids run from -48 to -16 inclusive; ids with no state are left out.
					for (int k = -48; k<=-16; k++) {
						ProcessSettings mem = (ProcessSettings) analyzer.recorder.getStates().get(k);
						if (mem != null) {
							// count serves as the series color: each core steps by 65536 from
							// -16776961 at k = -48, so k = -47 gives -16711425.
							mem.count = ((k+48)*(4096*16))-16776961;
							map.put(k, mem);
						}
					}
					analyzer.primaryGraph.setData(map, 
							false, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.widgetTitle, analyzer.recorder.getStartTime());
					analyzer.primaryGraph.setSelectedProcess(-16);
					analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), 
							true, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
				}
			}
			else {
				analyzer.primaryGraph.setData(analyzer.recorder.getStates(), action==0,
						analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.cpuTitle, analyzer.recorder.getStartTime());
				analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), action==0,
						analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
			}
		} else if(analyzer.primaryGraph.getSeriesCount()>2) {
			// The merged core row reloads the per-core series rather than a single state.
			if (action == -16) {
				HashMap<Integer, ProcessSettings> map = new HashMap<Integer, ProcessSettings>();
				for (int k = -48; k<=-16; k++) {
					ProcessSettings mem = (ProcessSettings) analyzer.recorder.getStates().get(k);
					if (mem != null) {
						mem.count = ((k+48)*(4096*16))-16776961;
						map.put(k, mem);
					}
				}
				analyzer.primaryGraph.setData(map, 
						false, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.widgetTitle, analyzer.recorder.getStartTime());
				analyzer.primaryGraph.setSelectedProcess(-16);
				analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), 
						true, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
			}
			else {
				// Ids of zero and above use the CPU title and show the same single state in both
				// graphs; negative ids keep the full map in the secondary graph.
				analyzer.primaryGraph.setData((ProcessSettings) analyzer.recorder.getStates().get(action), action==0,
						analyzer.recorder.getRefreshRate(), analyzer.timeSpan, action>=0 ? analyzer.cpuTitle : analyzer.lastTitle, analyzer.recorder.getStartTime());
				if (action>=0)
					analyzer.secondaryGraph.setData((ProcessSettings) analyzer.recorder.getStates().get(action), 
							action==0, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
				else
					analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), 
							true, analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
			}
		}
		else {
			// Turning 0 into -1 makes a later tap on the id 0 row count as a new selection instead
			// of a repeat.
			if (analyzer.pendingAction == 0)
				analyzer.pendingAction = -1;
			analyzer.primaryGraph.setData(analyzer.recorder.getStates(), false,
					analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.cpuTitle, analyzer.recorder.getStartTime());
			analyzer.secondaryGraph.setData(analyzer.recorder.getStates(), false,
					analyzer.recorder.getRefreshRate(), analyzer.timeSpan, analyzer.memTitle, analyzer.recorder.getStartTime());
		}
	}
}
