/*
 * Handles a click on a process view whose id is the pid. It either makes that pid the graph's
 * selected process or opens the process details screen.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.view.View;

final class ProcessClickListener implements View.OnClickListener {
	final pmw_monitor monitor;

	ProcessClickListener(pmw_monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void onClick(View arg0) {
		// Selection happens only when the graph is shown, the recorder is registered and the pid
		// is not already selected. Clicking the selected pid again falls through to the details
		// screen.
		if (monitor.showGraph && pmw_recorder.isRegistered() && monitor.selectedPid != arg0.getId()) {
			//select as main process
			android.util.Log.w("process_monitor_widget", "Selecting recorded process pid " + arg0.getId()); 
			monitor.selectedPid = arg0.getId();
			if (monitor.graphView != null)
				monitor.graphView.setSelectedProcess(arg0.getId());
			// The list and graph are redrawn so that both show the new selection.
			monitor.updateProcessList(false);
			monitor.updateGraph(false);
		}				                	
		else {
			android.util.Log.w("process_monitor_widget", "Launching process details on pid " + arg0.getId()); 
			try 
			{	
				Intent myIntent = new Intent();
				myIntent.setClassName(monitor.getPackageName(), monitor.getPackageName()+".pmw_process");
				// The pid is passed as a string extra.
				myIntent.putExtra("ccc71.pmw.pid", String.valueOf(arg0.getId()));
				monitor.startActivity(myIntent);
			}
			catch (Exception e)
			{
				android.util.Log.e("process_monitor_widget", "Error launching process details:"+e.getMessage());
			}
		}
	}
}
