/*
 * Click handler that puts the shown process back into monitoring with includeProcess. It then
 * swaps the visible button from hide_graph to show_graph and marks the pid label with the included
 * icon, the reverse of ShowGraphListener.
 */
package ccc71.pmw.lib;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccc71.pmw.process.ProcessMonitor;

final class HideGraphListener implements View.OnClickListener {

	final pmw_process process;
	HideGraphListener(pmw_process process) {
		this.process = process;
	}
	
	/**{@inheritDoc}*/
	@Override
	public final void onClick(View arg0) {
		ProcessMonitor pm = pmw_monitor.getProcessList(process);
		pm.includeProcess(process.processInfo);
		
		View t = process.findViewById(ViewIds.show_graph);
		t.setVisibility(View.VISIBLE);
		// New layout params make the revealed button wrap its width and fill the row's height, as
		// ProcessLoadTask does for the opposite button.
		t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		process.findViewById(ViewIds.hide_graph).setVisibility(View.GONE);
		
		((TextView) process.findViewById(ViewIds.pid_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.includedIcon, 0);
	}
	
}
