/*
 * Lists startup apps in a table with two entries per row, each with a checkbox and a colored
 * toggle button, and records the user's choice in each entry's disabled flag. onResume replaces
 * the layout, gets the package manager once and starts a LoadAppsTask. When loadHandler receives a
 * message, it builds the rows from startupApps unless the activity is paused. Each entry's index
 * in startupApps is the id of its checkbox and button, and every listener maps a view back to its
 * entry through that id.
 */
package ccc71.pmw.lib;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import ccc71.pmw.backup.PackageOps;
import ccc71.pmw.process.ShellCommand;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class pmw_startup_apps extends pmw_activity {
	public ApplicationInfo appInfo = null;
	PackageManager pm = null;

	/**
	 * Set in onPause and cleared in onResume; loadHandler drops messages while it is set, and
	 * onResume replaces the layout anyway.
	 */
	boolean paused = false;

	/**
	 * View ids are indexes into this list, so the entries must keep their order while rows exist.
	 */
	ArrayList<StartupAppEntry> startupApps = new ArrayList<StartupAppEntry>();	

	View.OnClickListener toggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			StartupAppEntry al = startupApps.get(view.getId());
			// Only the flag and the button color change here; the entry's checkbox is not updated.
			al.disabled = !al.disabled;
			
			//sets background to the matching color
 			view.setBackgroundResource(!al.disabled ? R.drawable.green_button : R.drawable.red_button);
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Missing adb or root only produces a warning toast; the activity still loads.
    	adbEnabled = PackageOps.isAdbEnabled(this);
    	if(adbEnabled == false) {
    		Toast.makeText(this, getString(StringIds.adb_disabled), Toast.LENGTH_SHORT).show();    		
    	}

    	if(ShellCommand.suAvailable == false) {
    		Toast.makeText(this, getString(StringIds.root_required), Toast.LENGTH_SHORT).show();
    	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
    protected void onResume() {
		super.onResume();
		paused = false;
		
    	// A new layout on every resume gives an empty table, so rows from an earlier load are not
    	// duplicated.
    	this.setContentView(LayoutIds.startup_apps);

    	if(pm == null)
    		pm = getPackageManager();

    	LoadAppsTask towr = new LoadAppsTask(this);
    	towr.execute();
	}

	@Override
	protected void onDestroy() { 
		TableLayout tmain = (TableLayout) findViewById(ViewIds.startup_apps_table);
		if(tmain != null)
			tmain.removeAllViews();
		
		super.onDestroy();
		startupApps.clear();

		System.gc();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
	
	boolean adbEnabled;
	static Collator collator = null;
	static {
		// Built once when the class loads, using the default locale at that moment.
		collator = Collator.getInstance(Locale.getDefault());
	}
	
    Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(paused) {
				return; //ui no longer running
			}

	    	//append rows to table layout for display
	        TableLayout tmain = (TableLayout) findViewById(ViewIds.startup_apps_table);

	        //add two apps per row
			for(int i = 0, ll = startupApps.size(); i< ll; ) {
				int first = i;
				TableRow tablerow = (TableRow) LayoutInflater.from(pmw_startup_apps.this).inflate(first + 1 < ll ? LayoutIds.startup_apps_row_double : LayoutIds.startup_apps_row_single, tmain, false);
				View.OnClickListener btnClickListener = new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					StartupAppEntry al = startupApps.get(view.getId());
    					// A checkbox click stores the opposite of its checked state as disabled.
    					al.disabled = !((CheckBox)view).isChecked();
	        		}
	        	};	        
				tableRowAdd(tablerow, startupApps.get(i), btnClickListener, tmain, i++);
				if(i < ll) {
					// tableRowAdd inserts at position 0, so the second entry's checkbox ends up
					// before the first entry's in the row.
					tableRowAdd(tablerow, startupApps.get(i), btnClickListener, tmain, i++);
				}
				
				tmain.addView(tablerow);
				Button btn = (Button) tablerow.findViewById(ViewIds.toggle_first);
				// The button is found by toggle_first just before its id becomes the entry index;
				// afterwards it shares that id with the entry's checkbox.
				btn.setId(first);
		    	btn.setOnClickListener(toggleClickListener);
				int color = !startupApps.get(first).disabled?R.drawable.green_button:R.drawable.red_button;
			    btn.setBackgroundResource(color);

			    // The second button exists only in the double layout.
			    if(first + 1 < ll) {
					btn = (Button) tablerow.findViewById(ViewIds.toggle_second);
					btn.setId(first + 1);
			    	btn.setOnClickListener(toggleClickListener);
					color = !startupApps.get(first + 1).disabled?R.drawable.green_button:R.drawable.red_button;
				    btn.setBackgroundResource(color);
			    }
			}
		}
	};
	
	protected CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Uses the button id as the index, like the click listeners.
			StartupAppEntry al = startupApps.get(button.getId());
			al.disabled = !isChecked;
		}
	};

	/**
	 * Puts one entry into an inflated row: a checkbox with the entry's label and enabled state,
	 * whose id is the entry index, reporting clicks to the given listener.
	 */
	final void tableRowAdd(TableRow row, StartupAppEntry entry, View.OnClickListener listener, TableLayout table, int index) {
		CheckBox box = new CheckBox(this);
		box.setId(index);
		box.setText(entry.label);
		box.setChecked(!entry.disabled);
		box.setOnClickListener(listener);
		// The entry keeps its checkbox, so code holding the entry can reach the view.
		entry.checkBox = box;
		row.addView(box, 0);
	}

	/**
	 * Freezes or unfreezes the boot receivers of an entry when its checkbox is toggled, and puts a
	 * checkbox back when that fails.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new StartupAppCheckListener(this);
	Handler resultHandler = new StartupAppsHandler(this);
	/**
	 * A tap on a label opens the process details of the entry's package.
	 */
	View.OnClickListener labelClickListener = new StartupAppDetailsClickListener(this);
}
