/*
 * Background loader for the process detail screen. doInBackground resolves process.processInfo
 * from the shared ProcessMonitor. onPostExecute then uses that result on the UI thread to set
 * buttons, labels, icon and the optional graph, or closes the activity when nothing was found. It
 * ends by posting a GraphRefreshTask, which keeps refreshing while the window exists. The task
 * writes straight into fields of the pmw_process it holds, so the task and the activity share that
 * state.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.utils.android.BackgroundTask;
import ccc71.utils.ccc71_multi_graph_view;

/**
 * Loads the process for pmw_process in the background, then fills the screen. With packageName
 * set, it only looks that package up. Otherwise it refreshes the list and searches by the activity's packageName.
 */
final class ProcessLoadTask extends BackgroundTask {
	
	private final String packageName;
	/**
	 * The launch button: it is hidden when no launch intent exists, and it is given the app icon
	 * as its top drawable.
	 */
	private final Button button;

	final pmw_process process;
	ProcessLoadTask(pmw_process process, String pPackage, Button button) {
		super();
		this.process = process;
		packageName = pPackage;
		this.button = button;
	}
	
	/**{@inheritDoc}*/
	@Override
	protected final Object doInBackground(Object... params) {
		ProcessMonitor pm = pmw_monitor.getProcessList(process);
		if (packageName != null) {
			process.processInfo = pm.findProcess(packageName);
			if (process.processInfo != null) {
				// Copies the found processName back into the activity's packageName, so later
				// lookups use the process name.
				process.packageName = process.processInfo.processName;
			}
		} else {
			
			if (pm != null) {
				pm.refreshFromProc(false, true);
				
				if (process.packageName != null) {
					//search process
					String pName = process.packageName;
					process.processInfo = pm.findProcess(pName);
					
					//fill process data
					if (process.processInfo != null) {
						
						// updateProcessStats may return a different object, so its result replaces
						// processInfo and the searched name is written back onto it.
						process.processInfo = pm.updateProcessStats(process.processInfo);
						process.processInfo.processName = pName;
			
						//fill process info (if not already filled)
						if (process.processInfo.pid == 0 && process.processInfo.pidString == null) {
							ProcessMonitor.fillProcessInfo(process, process.processInfo);	
						}
					}
				}
				
			}
		}
		return null;
	}
	
	/**{@inheritDoc}*/
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A finishing activity gets no UI updates, and a failed lookup closes the activity.
		if (process.isFinishing()) return;
		if (process.processInfo == null) {
			process.finish();
			return;
		}
		
		if (process.processInfo.pid == 0 && process.processInfo.pidString == null)
			pmw_process.showStopped(process);
		
		// When the process is this app itself, the stop button is hidden.
		if (process.getPackageName().compareTo(process.processInfo.processName) == 0) {
			process.stopButton.setVisibility(View.GONE);
		}
			
		// disable buttons for kernel processes
		if (process.processInfo.isKernel) {
			pmw_process.showKernelProcess(process);
		} else {
			// Fills the shared static packageManager lazily, as LaunchAppListener does; the
			// launch-intent lookup below needs it.
			if (pmw_process.packageManager == null)
				pmw_process.packageManager = process.getPackageManager();
			// Installed packages get a frozen or unfrozen icon and label matching their current
			// state; packages that are not installed lose the stop button.
			if (PackageOps.isPackageInstalled(process, process.processInfo.packageName)) {
				if (PackageOps.isFrozen(process, process.processInfo.packageName, null)) {
					process.stopButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.frozenIcon, 0, 0);
					process.stopButton.setText(StringIds.frozenText);
				} else {
					process.stopButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.unfrozenIcon, 0, 0);
					process.stopButton.setText(StringIds.unfrozenText);
				}
			} else {
				process.stopButton.setVisibility(View.GONE);
			}
			
			// A null launch intent and a failed lookup both hide the launch button.
			try {
		    	Intent LaunchIntent = pmw_process.packageManager.getLaunchIntentForPackage(process.processInfo.processName);
		    	if (LaunchIntent == null) {
		    		button.setVisibility(View.GONE);
		    	}
			} catch (Exception e) {
				button.setVisibility(View.GONE);
			}
			
			// Excluded processes start with show_graph hidden and hide_graph shown, the state
			// ShowGraphListener leaves after excluding a process.
			if (ProcessMonitor.isExcluded(process.processInfo.processName) == true) {
				//remove graph
				View t = process.findViewById(ViewIds.show_graph);
				t.setVisibility(View.GONE);
				t = process.findViewById(ViewIds.hide_graph);
				t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
				t.setVisibility(View.VISIBLE);
			}
		}

		//show label at the top
		((TextView) process.findViewById(ViewIds.title)).setText(process.processInfo.label);
		
		TextView tv = (TextView) process.findViewById(ViewIds.pid_value);
		tv.setText(process.processInfo.pidString);
		// Kernel processes show the excluded icon even when not in the exclusion list.
		if (ProcessMonitor.isExcluded(process.processInfo.processName) || process.processInfo.isKernel) {
			 tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.excludedIcon, 0);
		} else {
			 tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.includedIcon, 0);
		}

		tv = (TextView) process.findViewById(ViewIds.process_name);
		// The process name line shows only when there is no name or the name differs from the
		// label; otherwise it would repeat the title.
		if (process.processInfo.processName == null || !process.processInfo.processName.equals(process.processInfo.label)) {
			tv.setText(process.processInfo.processName);
		} else {
			tv.setVisibility(View.GONE);
		}		
		tv = (TextView) process.findViewById(ViewIds.subtitle);
		// Without a sourceDir the subtitle keeps whatever text the layout gave it.
		if (process.processInfo.sourceDir != null)
			tv.setText(process.processInfo.sourceDir);
		
		//show icon 
		ImageView iv = (ImageView) process.findViewById(ViewIds.iconView);
		if (process.processInfo.icon != null) {
			iv.setImageDrawable(process.processInfo.icon);
		} else {
			iv.setImageResource(DrawableIds.defaultIcon);
		}
		
		// Inside, the bitmap side is 25 times the density squared: density 2.0 gives 25*2*2 = 100
		// pixels, and density 1.5 gives 56.25, truncated to 56.
		if (process.processInfo.icon != null) {
			//save as bitmap
			int desiredSize = (int) (25 * process.getResources().getDisplayMetrics().density * process.getResources().getDisplayMetrics().density); 
			// The bitmap stays on the activity as icon.
			process.icon = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888); // Create an empty bitmap we'll draw into

			Canvas c = new Canvas(process.icon);
			// setBounds resizes processInfo.icon itself so it fills the bitmap it is drawn into.
			process.processInfo.icon.setBounds(0, 0, desiredSize, desiredSize);
			process.processInfo.icon.draw(c);
			button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(process.icon), null, null);
		} else {
			// With no icon the launch button's drawables are cleared.
			button.setCompoundDrawables(null, null, null, null);
		}
		
		//show the layouts once they are filled
		process.findViewById(ViewIds.root_buttons).setVisibility(View.VISIBLE);
		process.findViewById(ViewIds.infoLayout).setVisibility(View.VISIBLE);
		
		// A null processName closes the activity, and kernel processes skip loadReceivers.
		if (process.processInfo.processName != null) {
			if (!process.processInfo.isKernel)
				pmw_process.loadReceivers(process);
		} else {
			process.finish();
		}
		
		pmw_process.applyTextSizes(process);

		// The graph is shown only while the recorder is registered and the graph setting is on;
		// its slider events go to sliderListener, which stores the font scale.
		if (pmw_recorder.isRegistered() && pmw_settings.getShowGraph(process)) {
			//show the multigraph layout
			process.findViewById(ViewIds.graph_container).setVisibility(View.VISIBLE);
			process.graphView = (ccc71_multi_graph_view) process.findViewById(ViewIds.multiGraphView);
			process.graphView.setVisibility(View.VISIBLE);
			process.graphView.setOnEvent(process.sliderListener);
			process.registerForContextMenu(process.graphView);
			process.reloadGraph();
		}
		// The first graph refresh is posted only after the views above are filled. refreshTask
		// keeps a handle to it.
		synchronized(process.refreshHandler) {
			process.refreshTask = new GraphRefreshTask(this);
			process.refreshHandler.post(process.refreshTask);
		}
	}
}
