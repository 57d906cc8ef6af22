package ccc71.pmw.backup;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Cuts a parsed appwidgets file down to one package's entries and saves it in that package's
 * backup folder. It runs at minimum priority, and errors are only logged.
 */
final class AppWidgetsCleaner extends Thread {
		private final String path;
		private final ScriptParams request;
		final BackupCompleteHandler handler; 
		
		AppWidgetsCleaner(BackupCompleteHandler parent, String appwidg, ScriptParams param) {
			handler = parent;
			path = appwidg;
			request = param;
	    }
		
		@Override
		public final void run() {
			super.run();
			try {
				File test = new File(path);
				if (!test.exists())
					return;//only process when the appwidgets file has been created
					
				ArrayList<String> labels = new ArrayList<String>();
				ArrayList<String> icons = new ArrayList<String>();
				ArrayList<String> packages = new ArrayList<String>();
				ArrayList<String> classes = new ArrayList<String>();
				ArrayList<Integer[]> sizes = new ArrayList<Integer[]>();
				
				Log.i("process_monitor_widget", "Parsing appwidgets.xml for package " + request.packageName);
				PackageOps.loadWidgetsXml(test, labels, icons, packages, classes, sizes);
        		
        		//now we have all the appwidgets loaded, time to extract only the info we need
				test.delete();//start from scratch
				int idx = packages.indexOf(request.packageName); //save only this package index
				Log.i("process_monitor_widget", "Found package name " + request.packageName + " id " + idx);
				if (idx != -1) {
					for (int i = 0; i < sizes.size(); i++) {
						Integer[] size = sizes.get(i);
		        		// size[1] indexes packages/classes and size[2] indexes icons/labels. i--
		        		// keeps the element shifted into slot i from being skipped.
		        		if (size[1] != idx) { //we need to find the array index for the given package, so can ignore other elements
		        			sizes.remove(i);
		        			i--;
		        			continue;
		        		} else {
		        			// Only one package remains, so entries now point at index 0.
		        			size[1] = 0; //we now only have one element
		        		}
		        	}
		        	String value = classes.get(idx);
		        	packages.clear();
		        	classes.clear();
		        	packages.add(request.packageName);
		        	classes.add(value);
		        	//now packages and classes contain only one element, and sizes only references to it
					
		        	//now we need to optimize icons
		        	ArrayList<String> iconValues = new ArrayList<String>();
		        	ArrayList<String> labelValues = new ArrayList<String>();
		        	for (int i = 0; i < sizes.size(); i++) {
		        		Integer[] size = sizes.get(i);
		        		String iconValue = icons.get(size[2]);       		
		        		String labelValue = labels.get(size[2]);
		        		
		        		// Duplicate icons are merged, e.g. size[2] values 5,9,5 become 0,1,0.
		        		// Entries sharing an icon keep the first one's label.
		        		idx = iconValues.indexOf(iconValue);
		        		if (idx == -1) { //not already saved
		        			labelValues.add(labelValue);
		        			iconValues.add(iconValue);
		        			size[2] = iconValues.size() - 1;
		        		} else {
		        			size[2] = idx;
		        		}
		        	}
		        	
	        		Log.i("process_monitor_widget", "Saving appwidgets.xml!");
					File copy = new File(PackageOps.backupBaseDir + request.packageName + "/" + PackageOps.appWidgetsName);
					PackageOps.saveWidgetsXml(copy, labelValues, iconValues, packages, classes, sizes);
				}
			} catch (Exception e) {
	    		Log.e("process_monitor_widget", "Failed to backup appwidgets.xml: " + e);
			}
		}			
	}
