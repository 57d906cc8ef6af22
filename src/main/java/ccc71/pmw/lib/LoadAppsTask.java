/*
 * Builds the list of apps that register a receiver for the boot-completed broadcast, then draws it
 * as a table. doInBackground merges receivers by package into StartupAppEntry objects kept sorted
 * by label with the activity's collator. It publishes the list to activity.startupApps only if the
 * activity is not finishing. onPostExecute reads that list back and creates one row per entry with
 * an icon, a label and a checkbox. Both phases stop early when the activity is finishing, and row
 * drawing also stops once the activity is paused.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.AppInfoCache;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.android.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

final class LoadAppsTask extends BackgroundTask {
	final pmw_startup_apps activity;
	
	LoadAppsTask(pmw_startup_apps pmwStartupApps) {
	    super();
	    this.activity = pmwStartupApps;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
	    AppInfoCache appCache = new AppInfoCache(this.activity,this.activity.pm) ;

		ArrayList list = new ArrayList();

		Intent intent = new Intent("android.intent.action.BOOT_COMPLETED");
		List list2 = this.activity.pm.queryBroadcastReceivers(intent, 544);
		if (list2 != null && list2.size() != 0) {
			Log.d("process_monitor_widget","Boot receivers found: "+list2.size());
			int i = list2.size();
			for (int j = 0; j < i; j ++) {
				// Checked for each receiver, so a closing activity ends the scan and nothing is
				// published.
				if (this.activity.isFinishing()) return null;
				ResolveInfo info = (ResolveInfo)list2.get(j);
				if ((info != null) && (info.activityInfo != null)) {
					ActivityInfo receiver = info.activityInfo;

					// check if already added
					StartupAppEntry entry = null;
					// A package with several boot receivers gets one entry; this linear search
					// matches on package name.
					int size = list.size();
					for (int k = 0; k < size; k ++) {
						if (list.get(k) != null && 
								((StartupAppEntry)list.get(k)).packageName!=null &&
								((StartupAppEntry)list.get(k)).packageName.equals(receiver.packageName)) {
							entry = (StartupAppEntry) list.get(k);
							break;
						}
					}
					if (entry == null) {
						entry = new StartupAppEntry(this.activity, (byte) 0);
						entry.appInfo = receiver.applicationInfo;
						entry.packageName = receiver.packageName;
						entry.activityName = receiver.name;
						entry.label = appCache.getAppName(entry.appInfo);
						entry.icon = appCache.getIcon(entry.appInfo);
						// disabled tests this receiver's own component, while highlighted calls
						// the same check with a null component name.
						entry.disabled = PackageOps.isFrozen(this.activity, entry.packageName, entry.activityName);
						entry.highlighted = PackageOps.isFrozen((Activity) this.activity, entry.packageName, (String) null);

						// Add in entry, sorted by label.
						boolean inserted = false;
						size = list.size();
						// Insertion sort: the entry goes before the first label that compares
						// greater, so equal labels keep their arrival order.
						for (int k = 0; k < size; k ++) {
							if (pmw_startup_apps.collator.compare(((StartupAppEntry)list.get(k)).label, entry.label) > 0) {
								list.add(k,entry);
								inserted = true;
								break;
							}
						}
						if (!inserted) {
							list.add(entry);
						}
					} else {
						// Later receivers of the same package only have their names appended,
						// space-separated; the flags and icon come from the first receiver.
						entry.activityName +=" "+receiver.name;
					}
	            }
	        }
	    }

	    if (!this.activity.isFinishing()) {
			this.activity.startupApps = list;
		}
	    return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (this.activity.isFinishing()) return;

	    View progressBar = this.activity.findViewById(ViewIds.progressBar);
	    progressBar.setVisibility(View.GONE);
	    
	    TableLayout table = (TableLayout) this.activity.findViewById(ViewIds.startup_apps_table);
	    // Only the label column can be shrunk
	    table.setColumnShrinkable(0, false);
	    table.setColumnShrinkable(2, false);
	    table.setColumnShrinkable(1, true);    

	    float f = pmw_settings.getFontSize(this.activity);
		// Icon width in pixels is (font size + 6) scaled by density, e.g. font 12 at density 1.5
		// gives 18 * 1.5 = 27.
		int i = (int)((f+6f)*this.activity.getResources().getDisplayMetrics().density);
		int j = pmw_settings.getTextColor(this.activity);
		int k = pmw_settings.getSecondaryColor(this.activity);
		int l = pmw_settings.getRowColor(this.activity);
		
		String pa_disabled = " "+this.activity.getString(StringIds.packageDisabled);

		int size = this.activity.startupApps.size();
	    // Rows are added until the list ends or the activity reports paused, whichever comes
	    // first.
	    for (int m = 0; m < size && !this.activity.paused ; m++) {
	    	StartupAppEntry app = this.activity.startupApps.get(m);
	    	if (app != null) {
	    		boolean enabled = app.appInfo.enabled;
	    		
	            TableRow row = new TableRow(this.activity);
	            // The row, label and checkbox all get id m, the entry's index in startupApps,
	            // which is how the shared listeners find the entry.
	            row.setId(m);
	            if (m%2 == 0) row.setBackgroundColor(l);
	            
	            ImageView icon = new ImageView(this.activity);
	            icon.setImageDrawable(app.icon);
	            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        icon.setLayoutParams(new TableRow.LayoutParams(i,android.widget.TableRow.LayoutParams.MATCH_PARENT));
	            row.addView(icon);

	            TextView label = new TextView(this.activity);
	            label.setPadding(4, 2, 4, 2);
	            label.setTextSize(f+2f);
	            label.setText(app.label);
	            label.setGravity(Gravity.CENTER_VERTICAL);
	            if (enabled)
	            	label.setTextColor(j);
                else
	            	label.setTextColor(k);
	            label.setId(m);
	            label.setOnClickListener(this.activity.labelClickListener);
	            // A highlighted entry overrides the enabled or secondary color with red and gets
	            // the disabled suffix text.
	            if (app.highlighted) {
	            	label.setTextColor(Color.RED);
	            	label.setText(label.getText()+pa_disabled);
	            }
	            label.setLayoutParams(new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT,android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));

	            row.addView(label);
	            
	    		CheckBox checkBox = new CheckBox(this.activity);
	    		row.addView(checkBox, new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.WRAP_CONTENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT));
	    		// Checked means the receiver is not in the disabled state computed in
	    		// doInBackground.
	    		if (!app.disabled)
	    			checkBox.setChecked(true);
	    		checkBox.setOnCheckedChangeListener(this.activity.checkListener);
				checkBox.setId(m);
				// The box is editable only with adb enabled, su available and a package name not
				// starting with ccc71., so packages under ccc71. cannot be toggled.
				checkBox.setEnabled(this.activity.adbEnabled && ShellCommand.suAvailable && !app.packageName.startsWith("ccc71."));
				
				// Stored on the entry so the widget can be reached from startupApps.
				app.checkBox = checkBox;
	            
	            table.addView(row,new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT,android.widget.TableRow.LayoutParams.WRAP_CONTENT, 1f));
	    	}
	    }
	}
}
