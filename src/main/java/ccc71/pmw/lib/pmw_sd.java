/*
 * Shows storage usage as a table of folders that a background RefreshThread fills, and, when root
 * is available, lets the user change the read-ahead size and the I/O scheduler. onCreate loads
 * font sizes and the parameter profile and creates the two tuners. initViews then builds the
 * layout, and populateViews fills the spinners, adds the table header, makes a fresh
 * StorageAnalyzer and starts a RefreshThread for the current selection. Parameter writes from
 * onPause, the restore button or the scheduler listener pass refreshHandler, which posts a delayed
 * refresh on uiHandler. onDestroy cancels the analyzer, sets destroyed and removes pending posts
 * so that no refresh starts afterwards.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.ccc71_piechartview;

public class pmw_sd extends pmw_activity {
	/**
	 * Handler on the UI thread that carries the one-second delayed refreshes and is given to the
	 * RefreshThreads started from openFolder and refreshHandler; onDestroy clears it.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * Last refresh runnable posted by refreshHandler; a non-null value tells onDestroy there may
	 * be posts to remove.
	 */
	Runnable pendingRefresh = null;
	/**
	 * Passed to each new StorageAnalyzer constructor and set to null in onDestroy.
	 */
	StorageAnalyzer previousAnalyzer = null;
	/**
	 * Replaced by a new StorageAnalyzer each time populateViews or openFolder starts a refresh;
	 * refreshHandler schedules nothing while it is null, and onDestroy cancels the current one.
	 */
	StorageAnalyzer analyzer;
	/**
	 * Set in onDestroy so that parameter write results arriving afterwards do not schedule another
	 * refresh.
	 */
	boolean destroyed;
	/**
	 * Folder currently shown, null for the storage root; initViews repopulates with it, so a
	 * layout rebuild stays in the same folder.
	 */
	String selection = null;
	
	ReadAheadTuner readAhead = null;
	IoSchedulerTuner ioScheduler = null;
	ccc71_piechartview pieChart = null;
	
	/**
	 * Read once in onCreate; initViews derives the other sizes from these, e.g. a base of 14 gives
	 * labels 12 and the table header 11, and a secondary size of 16 gives header and footer 12.
	 */
	float baseTextSize;
    private float secondaryTextSize;
    ParameterSpec paramSpec;
    
    public static int colorOne = 0xff5555ff;
    public static int colorTwo = 0x888800;
    
    @Override
    protected final int getNameResource() {
        return StringIds.sd_title;
    }

    @Override
    protected final int getIconResource() {
        return StyleIds.sd;
    }

    @Override
    protected final Intent createLaunchIntent() {
        Intent intent = new Intent();
        // The class is named by a string built from the package name, so the intent resolves to
        // pmw_tweaks inside whatever package this app runs as.
        intent.setClassName(getPackageName(), getPackageName() + ".pmw_tweaks");
        intent.putExtra("ccc71.pmw.tweak_id", 6);
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already finished the activity, setup stops here and the fields
		// stay unset.
		if (isFinishing()) {
			return;
		}
		
		//initialise variables
		paramSpec = pmw_settings.getParamSpec(this);
		baseTextSize = pmw_settings.getFontSize(this);
    	secondaryTextSize = pmw_settings.getCappedFontSize(this);
        
        readAhead = new ReadAheadTuner();
    	ioScheduler = new IoSchedulerTuner();
    	
		initViews();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		if(analyzer != null)
			analyzer.cancel();
		destroyed = true;

		// Refreshes posted by refreshHandler may still be waiting their one second, so they are removed
		// before they can start a RefreshThread on a destroyed activity.
		if(pendingRefresh != null)
			uiHandler.removeCallbacksAndMessages(null);
		// References are dropped so the tuners, profile and chart can be collected; the System.gc
		// call below only requests a collection.
		pendingRefresh = null;
		previousAnalyzer = null;

    	readAhead = null;
		ioScheduler = null;
		paramSpec = null;
		
		pieChart = null;
		
		System.gc();    	
	}
    
	@Override
    protected void onPause() {
		super.onPause();
		// Each write takes its value from the profile loaded in onCreate and reports to
		// refreshHandler, which then schedules a table refresh.
		if(pmw_settings.getBootSdMode(this) == 2) { //restore settings...
			readAhead.writeParamScript(this, paramSpec.level, refreshHandler);
			ioScheduler.writeParamScript(this, paramSpec.suffix, refreshHandler);
		}
	};

	/**
	 * Receives the result of a parameter script write and schedules a table refresh one second
	 * later, but only while an analyzer exists and the activity is not destroyed. The runnable
	 * is kept in pendingRefresh so onDestroy can remove it.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(analyzer != null && !destroyed) {
				pendingRefresh = new Runnable() {
					@Override
					public void run() {
						new RefreshThread(pmw_sd.this, selection, uiHandler).start();
					}
				};
				uiHandler.postDelayed(pendingRefresh, 1000);
			}
		}
	};

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Rebuilding the views also repopulates them, which makes a new analyzer and starts
        // another RefreshThread for the current selection.
        initViews();
    }
	
	private void initViews() {
		// Setting the content view replaces every view, so the text sizes, backgrounds and click
		// listeners below must be applied again on each call.
		this.setContentView(LayoutIds.sd);
    	
        //static components
    	TextView tv = (TextView) this.findViewById(ViewIds.sd_title);
    	tv.setTextSize(baseTextSize);
    	int bgColor = pmw_settings.getBackgroundColor(this);
    	tv = (TextView) this.findViewById(ViewIds.sd_header);
    	tv.setTextSize(secondaryTextSize-4);
    	tv.setBackgroundDrawable(ccc71.utils.Formatter.createGradient(bgColor));
    	
    	tv = (TextView) this.findViewById(ViewIds.sd_footer);
    	tv.setTextSize(secondaryTextSize-4);
    	tv.setBackgroundDrawable(ccc71.utils.Formatter.createTranslucentGradient(bgColor));

    	
    	tv = (TextView) this.findViewById(ViewIds.read_ahead_label);
    	tv.setTextSize(baseTextSize-2);
    	tv = (TextView) this.findViewById(ViewIds.io_scheduler_label);
    	tv.setTextSize(baseTextSize-2);

    	Button btn = (Button) this.findViewById(ViewIds.reboot_button);
    	btn.setOnClickListener(rebootClickListener);

    	btn = (Button) this.findViewById(ViewIds.restore_button);
    	btn.setOnClickListener(restoreClickListener);

    	populateViews(selection);
	}

	/**
	 * Performs the same two writes as onPause, but regardless of the boot mode, and skips any
	 * tuner that onDestroy has already cleared.
	 */
	private View.OnClickListener restoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(readAhead != null) {
				readAhead.writeParamScript(pmw_sd.this, paramSpec.level, refreshHandler);
			}
			if(ioScheduler != null) {
				ioScheduler.writeParamScript(pmw_sd.this, paramSpec.suffix, refreshHandler);
			}
		}
	};

	private View.OnClickListener rebootClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only shows a dialog; alertbox gives the OK button no action, so nothing is rebooted
			// here.
			alertbox(StringIds.reboot_title, getString(StringIds.reboot_message));
		}
	};
	
	final void populateViews(String selectTxt) {
        // Without root the whole tweak section is hidden and only the storage table is filled.
        if(ShellCommand.suAvailable) {
			if(readAhead != null && readAhead.supported) {
				int val = readAhead.getReadAheadKb();
				String sizes[] = {"","128","256","512","1024","2048","3072","4096","5120","6144"};
				// The first entry is replaced by the current value, so the spinner's initial
				// position 0 shows the live setting; for 384 the list reads 384, 128, 256 and so
				// on, while a current 128 appears twice.
				sizes[0] = String.valueOf(val);
				
				Spinner spinner = (Spinner) findViewById(ViewIds.read_ahead_spinner);
				ArrayAdapter<String> storageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sizes);
				storageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(storageAdapter);
				spinner.setPromptId(StringIds.read_ahead_prompt);
				// Choosing a read-ahead size applies it and keeps it in the profile.
				spinner.setOnItemSelectedListener(new NumberItemSelectedListener(this));
			} else {
				// An unsupported tuner hides only its own row.
				findViewById(ViewIds.read_ahead_row).setVisibility(View.GONE);
			}
			
			//setup ioscheduler spinner
			if(ioScheduler != null && ioScheduler.supported) {
				String curr = ioScheduler.getCurrentScheduler();
				String sched[] = ioScheduler.getAvailableSchedulers();
				
				Spinner spinnerCPU = (Spinner) findViewById(ViewIds.io_scheduler_spinner);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sched);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerCPU.setAdapter(adapter);
				spinnerCPU.setPromptId(StringIds.io_scheduler_prompt);

				// Selects the entry equal to the current scheduler; with no match position 0 stays
				// selected, and with duplicates the last match wins.
				for(int i =0, sl = sched.length; i < sl; i++) {
					if(curr.equals(sched[i]))
						spinnerCPU.setSelection(i);
				}
				spinnerCPU.setOnItemSelectedListener(new StringItemSelectedListener(this));
			} else {
				findViewById(ViewIds.io_scheduler_row).setVisibility(View.GONE);
			}
        } else {
        	findViewById(ViewIds.root_tweaks).setVisibility(View.GONE);
        }
        
        //append header to table layout for display later
        TableLayout table = (TableLayout) findViewById(ViewIds.sd_table);

        //add header view
        TextView view = new TextView(pmw_sd.this);
        view.setPadding(2, 2, 2, 2);
        view.setTextSize(baseTextSize-3);
        view.setText(StringIds.sd_table_header);
        view.setGravity(Gravity.CENTER);
        // Id -1 marks the header, so emptyClickListener shows header help rather than row help.
        view.setId(-1);
        view.setOnClickListener(emptyClickListener);
        // Inserted at index 0 so that it sits above any rows already in the table.
        table.addView(view,0);
        //now populate rows of table in a background thread
        Handler uiHandler = new Handler();
        // A fresh analyzer for each population; refreshHandler needs it to be non-null before it
        // schedules later refreshes.
        analyzer = new StorageAnalyzer(previousAnalyzer);
        RefreshThread towr = new RefreshThread(this, selectTxt, uiHandler);
        towr.start();

	}
	
	/**
	 * Shows the folder at path (null: the storage root), measured in the background.
	 */
	final void openFolder(String path) {
		// Stored before the refresh starts, so later refreshes and layout rebuilds reuse the same
		// folder.
		selection = path;
		analyzer = new StorageAnalyzer(previousAnalyzer);
		new RefreshThread(this, path, uiHandler).start();
	}

	View.OnClickListener rowClickListener = new FolderClickListener(this);

	/**
	 * A dialog with the given title and message (none when null) and an OK button.
	 */
	final void alertbox(int titleId, String message) {
		new AlertDialog.Builder(this)
			.setTitle(titleId)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The header carries id -1 and gets header help; any other view gets row help.
			alertbox(view.getId()==-1?StringIds.sd_header_help:StringIds.sd_row_help, null);
		}
	};
    
	private AdapterView.OnItemSelectedListener storageSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	//don't care which is selected
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        	//don't care
        }
    };
	
	private AdapterView.OnItemSelectedListener governorSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	// < 0 means not a specific scheduler, so don't set anything
			if(position >= 0) {
				// This local Spinner named ioScheduler hides the tuner field, hence the qualified
				// pmw_sd.this.ioScheduler on the write.
				Spinner ioScheduler = (Spinner) findViewById(ViewIds.io_scheduler_spinner);
				String selectedGov = (String)ioScheduler.getItemAtPosition(position);
				pmw_sd.this.ioScheduler.writeParamScript(pmw_sd.this, selectedGov, refreshHandler);
			}
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            //don't care
        }
    };
}
