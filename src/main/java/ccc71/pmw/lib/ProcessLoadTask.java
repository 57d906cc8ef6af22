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
 * set, it only looks that package up. Otherwise it refreshes the list and searches by processName.
 */
final class ProcessLoadTask extends BackgroundTask {
	
	private final String packageName;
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
			process.info = pm.findProcess(packageName);
			if (process.info != null) {
				process.processName = process.info.processName;
			}
		} else {
			
			if (pm != null) {
				pm.refreshFromProc(false, true);
				
				if (process.processName != null) {
					//search process
					String pName = process.processName;
					process.info = pm.findProcess(pName);
					
					//fill process data
					if (process.info != null) {
						
						// updateProcessStats may return another object, so its result replaces
						// info. The searched name is put back afterwards.
						process.info = pm.updateProcessStats(process.info);
						process.info.processName = pName;
			
						//fill process info (if not already filled)
						if (process.info.pid == 0 && process.info.pidText == null) {
							ProcessMonitor.fillProcessInfo(process, process.info);	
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
		super.onPostExecute((Void) result);
		// The activity may have closed while loading, leaving nothing to show.
		if (process.isFinishing()) return;
		// No matching process was found, so close the screen.
		if (process.info == null) {
			process.finish();
			return;
		}
		
		if (process.info.pid == 0 && process.info.pidText == null)
			process.fillProcessInfoOnScreen();
		
		// This app's own process never gets a freeze button.
		if (process.getPackageName().compareTo(process.info.processName) == 0) {
			process.freezeButton.setVisibility(View.GONE);
		}
			
		// disable buttons for system apps
		if (process.info.system) {
			process.disableButtons();
		} else {
			if (pmw_process.packageManager == null)
				pmw_process.packageManager = process.getPackageManager();
			// Freeze applies only to installed packages. Otherwise the button is hidden.
			if (PackageOps.isPackageInstalled(process, process.info.packageName)) {
				if (PackageOps.isFrozen(process, process.info.packageName, null)) {
					process.freezeButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.frozenIcon, 0, 0);
					process.freezeButton.setText(StringIds.frozenText);
				} else {
					process.freezeButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.unfrozenIcon, 0, 0);
					process.freezeButton.setText(StringIds.unfrozenText);
				}
			} else {
				process.freezeButton.setVisibility(View.GONE);
			}
			
			try {
		    	// A missing launch intent or a failed lookup hides the launch button.
		    	Intent LaunchIntent = pmw_process.packageManager.getLaunchIntentForPackage(process.info.processName);
		    	if (LaunchIntent == null) {
		    		button.setVisibility(View.GONE);
		    	}
			} catch (Exception e) {
				button.setVisibility(View.GONE);
			}
			
			// Excluded processes show the include view in place of the exclude view.
			if (ProcessMonitor.isExcluded(process.info.processName) == true) {
				//remove graph
				View t = process.findViewById(ViewIds.excludeView);
				t.setVisibility(View.GONE);
				t = process.findViewById(ViewIds.includeView);
				t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
				t.setVisibility(View.VISIBLE);
			}
		}

		//show label at the top
		((TextView) process.findViewById(ViewIds.labelView)).setText(process.info.label);
		
		TextView tv = (TextView) process.findViewById(ViewIds.pidView);
		tv.setText(process.info.pidText);
		// System processes show the excluded icon even when not in the exclusion list.
		if (ProcessMonitor.isExcluded(process.info.processName) || process.info.system) {
			 tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.excludedIcon, 0);
		} else {
			 tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.includedIcon, 0);
		}

		tv = (TextView) process.findViewById(ViewIds.processNameView);
		if (process.info.processName != process.info.label) {
			tv.setText(process.info.processName);
		} else {
			tv.setVisibility(View.GONE);
		}		
		tv = (TextView) process.findViewById(ViewIds.detailsView);
		// With no details, the view keeps its layout text.
		if (process.info.details != null)
			tv.setText(process.info.details);
		
		//show icon 
		ImageView iv = (ImageView) process.findViewById(ViewIds.iconView);
		if (process.info.icon != null) {
			iv.setImageDrawable(process.info.icon);
		} else {
			iv.setImageResource(DrawableIds.defaultIcon);
		}
		
		if (process.info.icon != null) {
			//save as bitmap
			int desiredSize = (int) (25 * process.getResources().getDisplayMetrics().density * process.getResources().getDisplayMetrics().density); 
			// The bitmap stays on the activity as iconBitmap.
			process.iconBitmap = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888); // Create an empty bitmap we'll draw into

			Canvas c = new Canvas(process.iconBitmap);
			process.info.icon.setBounds(0, 0, desiredSize, desiredSize);
			process.info.icon.draw(c);
			button.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(process.iconBitmap), null, null);
		} else {
			button.setCompoundDrawables(null, null, null, null);
		}
		
		//show the layouts once they are filled
		process.findViewById(ViewIds.actionsLayout).setVisibility(View.VISIBLE);
		process.findViewById(ViewIds.infoLayout).setVisibility(View.VISIBLE);
		
		// A null processName closes the screen even though the layouts were already shown.
		if (process.info.processName != null) {
			if (!process.info.system)
				process.setGraphHeight();
		} else {
			process.finish();
		}
		
		process.fillExpandedHeader();

		// The multigraph appears only when the recorder is registered and the setting allows it.
		if (pmw_recorder.isRegistered() && pmw_settings.isMultiGraphShown(process)) {
			//show the multigraph layout
			process.findViewById(ViewIds.multiGraphLayout).setVisibility(View.VISIBLE);
			process.multiGraph = (ccc71_multi_graph_view) process.findViewById(ViewIds.multiGraphView);
			process.multiGraph.setVisibility(View.VISIBLE);
			process.multiGraph.setOnEvent(process.graphListener);
			process.registerForContextMenu(process.multiGraph);
			process.loadMultiGraph();
		}
		// The first graph refresh is posted only after the views above are filled. refreshRunnable
		// keeps a handle to it.
		synchronized(process.handler) {
			process.refreshRunnable = new GraphRefreshTask(this);
			process.handler.post(process.refreshRunnable);
		}
	}
}
