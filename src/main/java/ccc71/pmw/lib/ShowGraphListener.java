/*
 * Click handler that takes the shown process out of monitoring with excludeProcess. It then swaps
 * the visible button from show_graph to hide_graph and marks the pid label with the excluded icon,
 * the reverse of HideGraphListener.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccc71.pmw.process.ProcessMonitor;

final class ShowGraphListener implements View.OnClickListener {
	
	final pmw_process	process;
	ShowGraphListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View v) {
		ProcessMonitor pm = pmw_monitor.getProcessList(process);
		pm.excludeProcess(process.processInfo);
		
		View graph = process.findViewById(ViewIds.hide_graph);
		graph.setVisibility(View.VISIBLE);
		// New layout params make the revealed button wrap its width and fill the row's height,
		// matching HideGraphListener.
		graph.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		process.findViewById(ViewIds.show_graph).setVisibility(View.GONE);
		
		((TextView) process.findViewById(ViewIds.pid_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.excludedIcon, 0);
	}
	
}
