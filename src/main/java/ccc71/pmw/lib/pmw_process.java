/*
 * Shows live details for one process, chosen by the pid and package-name extras of the launching
 * Intent, and offers actions on its app. Each time the activity resumes, setupViews(true) inflates
 * the layout, wires the listeners, reads the extras and starts a ProcessLoadTask. Later calls to
 * setupViews(false) post a ProcessRefreshTask one second ahead, but only while refreshTask is
 * non-null; stopRefresh ends that cycle by clearing it. updateProcessInfo refreshes the shared
 * processInfo through pmw_monitor and writes times, memory, type, state and OOM level into the
 * views, finishing the activity if the process is gone. A static activeInstance lets
 * updateGraphIfActive push recorder data into the graph while an instance is resumed.
 */
package ccc71.pmw.lib;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ManifestComponent;
import ccc71.pmw.process.ManifestParser;
import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.PackageOps;
import ccc71.utils.SdkVersion;
import ccc71.utils.android.PlatformCompat;
import ccc71.utils.ccc71_multi_graph_view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class pmw_process extends pmw_activity {

	/**
	 * Intent action strings from resources; addComponentRows finds each manifest action's index
	 * here, and that index becomes the id of the action's views.
	 */
	String[] keywords;
	/**
	 * Labels loaded from a second resource array, at the same positions as keywords.
	 */
	String[] keywordLabels;
	/**
	 * Layout for cells that span both table columns, rebuilt in onResume from the current density.
	 */
	TableRow.LayoutParams fullRowParams;
	/**
	 * Size of the action icons, derived in onResume from the font size so icons scale with the
	 * text.
	 */
	TableRow.LayoutParams iconParams;
	
    @Override
    protected void onCreate(Bundle myData) {
        super.onCreate(myData);
        
        // Both arrays must be loaded before addComponentRows runs, because its keyword search
        // reads keywords.length.
        keywords = getResources().getStringArray(ArrayIds.intent_actions);
        keywordLabels = getResources().getStringArray(ArrayIds.intent_action_labels);
    }	
    
    /**
     * Also serves as the lock object that guards refreshTask in stopRefresh and setupViews(false).
     */
    final Handler refreshHandler = new Handler(); 
	/**
	 * Non-null only while a refresh is pending; setupViews(false) reposts only when this is set,
	 * so clearing it stops the cycle.
	 */
	Runnable refreshTask = null;
	
	String pid = null; // android pid for the process that we're displaying (if we're displaying a process)
	/**
	 * Package name from the launching Intent, read again on every initial setupViews.
	 */
	String packageName = null; 
	/**
	 * Process being shown; updateProcessInfo passes it to the process list to be refreshed, and
	 * the graph methods read its pid.
	 */
	ProcessInfo processInfo = null;
	
	/**
	 * Bitmap that onDestroy recycles.
	 */
	Bitmap icon = null;

	Button stopButton = null;
	
	ccc71_multi_graph_view graphView = null;
	/**
	 * Default font size and row colour; onResume replaces both from pmw_settings before building
	 * any views.
	 */
	float textSize = 16;
	int textColor = Color.BLACK;
	/**
	 * Each listener and handler below is created once per instance with a reference to this
	 * activity, then attached in setupViews or to the component rows.
	 */
	private View.OnClickListener showGraphListener = new ShowGraphListener(this);
	private View.OnClickListener hideGraphListener = new HideGraphListener(this);
	private View.OnClickListener exitListener = new ExitClickListener(this);
	private View.OnClickListener settingsConfirmListener = new SettingsConfirmClickListener(this);
	Handler resultHandler = new ProcessOperationResultHandler(this);
	private View.OnClickListener clearConfirmListener = new ClearConfirmClickListener(this);
	private View.OnClickListener contextMenuListener = new ProcessMenuClickListener(this);
	
	Handler finishHandler = new FinishOnResultHandler(this);
	
	private View.OnClickListener recordListener = new RecordClickListener(this);
		
	Handler messageHandler = new ProcessMessageHandler(this);
	private View.OnClickListener launchAppListener = new LaunchAppListener(this);
	private View.OnClickListener settingsListener = new AppSettingsClickListener(this);
	
	private View.OnClickListener marketListener = new MarketDetailsClickListener(this);
	private View.OnClickListener logcatListener = new ProcessLogcatClickListener(this);	
	
	ccc71.utils.ViewValueListener sliderListener = new SliderListener(this);
	
	/**
	 * Attached to each action icon and action label, whose view id holds the keyword index or -1.
	 */
	View.OnClickListener toastListener = new ToastClickListener(this);
	
	protected  CompoundButton.OnCheckedChangeListener checkChangeListener = new CheckChangeListener(this); 	// enables or disables the component named in the checkbox's tag
	
	/**
	 * Reloads the process and fills the detail fields; a null refresh result is treated as the
	 * process having ended.
	 */
	final void updateProcessInfo() {
    	final Date startTime = new Date();
    	ProcessInfo pi = pmw_monitor.getProcessList(this).refresh(processInfo);
    	if (pi != null) {
			// uptime of process
	    	BootTime bt = new BootTime();
	    	// Kernel uptime and pi.startTime are both in milliseconds since boot, so their
	    	// difference is the process age.
	    	long uptimeMS = bt.getKernelUptimeMs();
			
			// Example: uptime 3,600,000 ms and startTime 600,000 ms give pcpu 3,000,000 ms, an age
			// of 3000 s.
			long pcpu = uptimeMS-pi.startTime;
			Calendar cal = Calendar.getInstance();
			// Start date = now minus the age in whole seconds; the integer division drops leftover
			// milliseconds.
			cal.add(Calendar.SECOND, (int)-(pcpu/1000));
			Date startDate = cal.getTime();
			
			// Formatter is built on each call and uses the default locale.
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			TextView tv = null;
			
			tv = (TextView) findViewById(ViewIds.start_time_value);
			tv.setText(df.format(startDate));
	
			tv = (TextView) findViewById(ViewIds.uptime_value);
			tv.setText(ccc71.utils.Formatter.formatDurationSeconds(pcpu/1000));
	
			tv = (TextView) findViewById(ViewIds.cpu_time_value);
			// cpuTime is in milliseconds, so dividing by 1000f gives seconds with fractions kept.
			tv.setText(ccc71.utils.Formatter.formatSeconds(pi.cpuTime/1000f));
	
			tv = (TextView) findViewById(ViewIds.cpu_usage_value);
			// Passes usage in hundredths of a percent: cpuTime 150,000 ms over pcpu 3,000,000 ms
			// gives 10000*150000/3000000 = 500, which is 5%.
			tv.setText(ccc71.utils.Formatter.formatPercent((int)(10000*pi.cpuTime/pcpu)));
	
			tv = (TextView) findViewById(ViewIds.mem_size_value);
			tv.setText(ccc71.utils.Formatter.formatSizeDecimal(pi.virtualMemory));
	
			tv = (TextView) findViewById(ViewIds.mem_text_value);
			tv.setText(ccc71.utils.Formatter.formatSizeDecimal(pi.textMemory));
	
			tv = (TextView) findViewById(ViewIds.mem_shared_value);
			tv.setText(ccc71.utils.Formatter.formatSizeDecimal(pi.sharedMemory));
	
			tv = (TextView) findViewById(ViewIds.mem_resident_value);
			tv.setText(ccc71.utils.Formatter.formatSizeDecimal(pi.residentMemory));
	
			tv = (TextView) findViewById(ViewIds.mem_data_value);
			tv.setText(ccc71.utils.Formatter.formatSizeDecimal(pi.dataMemory));
	
			// Builds the state text: first an importance label, then the service flags; it stays
			// empty when neither applies.
			String serviceType = "";
			if (processInfo.appProcessInfo != null) {
				TextView label = (TextView) findViewById(ViewIds.type_value);
				label.setText("Process");
				// The four listed importance constants have their own labels; any other importance
				// value reads "Internal".
				switch(processInfo.appProcessInfo.importance) {
				case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
					serviceType = "Background";
					break;
				case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					serviceType = "Foreground";
					break; 
				case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					serviceType = "Visible";
					break;
				case RunningAppProcessInfo.IMPORTANCE_SERVICE:
					serviceType = "Service";
					break;
					
				default:
					serviceType = "Internal"; 
					break; 
				}
				// Packages are joined one per line and the trailing newline is cut. The length
				// check prevents substring(0, -1) on an empty list; {a, b} gives "a\nb".
				String plist = "";
				for(String s : processInfo.appProcessInfo.pkgList) {
					plist += s+"\n";
				}
				if (processInfo.appProcessInfo.pkgList.length != 0)
					plist = plist.substring(0, plist.length()-1);
				 
				tv = (TextView) findViewById(ViewIds.packages_value);
				tv.setText(plist);			
			}
			// A process that also runs a service is shown as "Process & Service"; a service alone
			// as "Service".
			if (processInfo.serviceInfo != null) {
				TextView label = (TextView) findViewById(ViewIds.type_value);
				if (processInfo.appProcessInfo != null)
					label.setText("Process & Service");
				else
					label.setText("Service");
				label = (TextView) findViewById(ViewIds.state_value);
				
				String str2 = "";
				// getServiceState returns bit flags. They are appended in the order 4 System, 2
				// Foreground, 8 Persistent, 1 Started, separated by commas. For example, 3 gives
				// "Foreground, Started".
				int i1 = PlatformCompat.getInstance().getServiceState(processInfo.serviceInfo);
				if ((i1 & 4) != 0)
					str2 = str2 + "System";
				if ((i1 & 2) != 0) {
					if (str2 != "")
						str2 = str2 + ", ";
					str2 = str2 + "Foreground";
				}
				if ((i1 & 8) != 0) {
					if (str2 != "")
						str2 = str2 + ", ";
					str2 = str2 + "Persistent";
				}
				if ((i1 & 1) != 0) {
					if (str2 != "")
						str2 = str2 + ", ";
					str2 = str2 + "Started";
				}
				// The flags go in parentheses after the importance label, e.g. "Service
				// (Started)"; with no label they stand alone.
				if (serviceType.length() != 0) {
					serviceType += " ("+str2+")";
				}
				else {
					serviceType = str2;
				}
			}
			
			// The state view is written only when there is text, so otherwise it keeps its
			// previous content.
			if (serviceType.length() != 0) {
				tv = (TextView) findViewById(ViewIds.state_value);
				tv.setText(serviceType);
			}
			
			// OOM level is looked up only for non-kernel processes; if the tuner has no name for
			// pi.oomAdj, the field is hidden.
			if (pi.isKernel == false) {
				LowMemoryKillerTuner tuner = new LowMemoryKillerTuner();
				String levelName = tuner.getLevelName(this, pi.oomAdj);
				if (levelName != null) {
					tv = (TextView) findViewById(ViewIds.oom_value); 
					tv.setVisibility(View.VISIBLE);
					tv.setText(levelName);
				}
				else {
					tv = (TextView) findViewById(ViewIds.oom_value); 
					tv.setVisibility(View.GONE);				
				}
			}
    	}
    	else {
    		finish();
    	}
		
		Date endTime = new Date();
		// Logs how long one update took, measured between the two Date objects.
		Log.i("process_monitor_widget", "Process updated in "+String.valueOf(endTime.getTime()-startTime.getTime())+" milliseconds!");
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Settings are read again on every resume, so font and colour changes made elsewhere apply
    	// on return.
    	textColor = pmw_settings.getRowColor(this);
    	textSize = pmw_settings.getFontSize(this);
		float density = getResources().getDisplayMetrics().density;
		// Icon width is (textSize + 6) dp converted to pixels: size 16 at density 1.5 gives
		// (int)(22 * 1.5) = 33 px.
		int size = (int) ((textSize+6)*density);
		iconParams = new TableRow.LayoutParams(size,TableRow.LayoutParams.FILL_PARENT);
		// Gap of 10 dp after the icon, i.e. 15 px at density 1.5.
		iconParams.rightMargin = (int) (10*density); 
		
		fullRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
		// Span 2 lets a component name cell cover both table columns.
		fullRowParams.span = 2;
		
		// Published before setupViews so static graph updates reach this instance; every resume
		// rebuilds the whole layout.
		activeInstance = this;
		setupViews(true);
    }

	@Override
	protected void onPause() {
		// Clearing activeInstance and graphView makes updateGraphIfActive do nothing while the
		// activity is not in front; any pending refresh is then cancelled.
		activeInstance = null;
		graphView = null;
		stopRefresh();
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the refresh again; stopRefresh can be called repeatedly.
		stopRefresh();
	}
	
	/**
	 * PackageManager cached by loadReceivers from the first activity that needs it, and shared by
	 * all instances.
	 */
	static PackageManager packageManager = null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The icon bitmap is recycled before all references are dropped and a garbage collection
		// is requested.
		if (icon != null) {
			icon.recycle();
			icon = null;
		}
		activeInstance = null;
		refreshTask = null;
		pid = null;
		packageName = null;
		processInfo = null;
		stopButton = null;
		graphView = null;
		
		keywords = null;
		keywordLabels = null;
		fullRowParams = null;
		iconParams = null;
		
		System.gc();
	}
	
    @Override
    public void onConfigurationChanged(Configuration myConfig) {
    	// Cancels the pending refresh before the layout is inflated again and the load task
    	// restarts, so no refresh runs against the old views.
    	stopRefresh();
    	setupViews(true);
    	super.onConfigurationChanged(myConfig);
    }

    /**
     * Instance that is currently resumed, or null; set in onResume and cleared in onPause and
     * onDestroy.
     */
    private static pmw_process activeInstance = null;
    
    /**
     * Static entry point that pushes recorder data for the shown pid into the graph. It needs a
     * resumed instance with a graph and loaded process info, and does nothing otherwise.
     */
    public static void updateGraphIfActive() {
    	if (activeInstance != null && activeInstance.graphView != null && activeInstance.processInfo != null) {
        	activeInstance.graphView.setData(pmw_recorder.getState(activeInstance.processInfo.pid), false, pmw_settings.getRecordRefresh(activeInstance), pmw_settings.getIntervalMinutes(activeInstance), activeInstance.getResources().getString(StringIds.process_graph_name), null);
        	activeInstance.graphView.setZoomFactor(pmw_settings.getFontScale(activeInstance));
        	activeInstance.graphView.setAutoMax(pmw_settings.getAutoMax(activeInstance));
    	}
    }
    
    /**
     * Same graph update as updateGraphIfActive but on this instance, and it also refreshes the
     * title; it still requires some instance to be resumed.
     */
    public final void reloadGraph() {
    	if (activeInstance != null && graphView != null && processInfo != null) {
        	graphView.setData(pmw_recorder.getState(processInfo.pid), false, pmw_settings.getRecordRefresh(this), pmw_settings.getIntervalMinutes(this), getResources().getString(StringIds.process_graph_name), null);
        	graphView.setZoomFactor(pmw_settings.getFontScale(activeInstance));
        	graphView.setAutoMax(pmw_settings.getAutoMax(activeInstance));
        	updateGraphTitle();
    	}
    }
    public final void updateGraphTitle() {
		if (graphView != null) {
			TextView tv = (TextView) findViewById(ViewIds.graph_title);
			// Title shows the graph's current label followed by its tick scale in parentheses.
			tv.setText(getResources().getString(StringIds.graph_current)+graphView.getCurrentLabel()+" ("+getResources().getString(StringIds.graph_scale)+" "+graphView.getTickText()+")");
		}
    }
    
    /**
     * Graph options are handled first, only while a graph exists. Each zoom item sets the factor,
     * saves it as the font scale and updates the title.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	if (graphView != null) {
    		if (item.getItemId() == ViewIds.menu_auto_max) {
    			pmw_settings.setAutoMax(this, graphView.toggleAutoMax());
    			return true;
    		}
    		else if (item.getItemId() == ViewIds.zoom_x1) {
    			graphView.setZoomFactor(1.0f);
    			pmw_settings.setFontScale(this, 1.0f);
    			updateGraphTitle();
    			return true;
    		}
    		else if (item.getItemId() == ViewIds.zoom_x2) {
    			graphView.setZoomFactor(2.0f);
    			pmw_settings.setFontScale(this, 2.0f);
    			updateGraphTitle();
    			return true;
    		}
    		else if (item.getItemId() == ViewIds.zoom_x3) {
    			graphView.setZoomFactor(3.0f);
    			pmw_settings.setFontScale(this, 3.0f);
    			updateGraphTitle();
    			return true;
    		}
    		else if (item.getItemId() == ViewIds.zoom_x4) {
    			graphView.setZoomFactor(4.0f);
    			pmw_settings.setFontScale(this, 4.0f);
    			updateGraphTitle();
    			return true;
    		}
    		else if (item.getItemId() == ViewIds.zoom_x5) {
    			graphView.setZoomFactor(5.0f);
    			pmw_settings.setFontScale(this, 5.0f);
    			updateGraphTitle();
    			return true;
    		}
    	}
    	// App operations need the ApplicationInfo of the shown package; if the package is not
    	// found, the exception is swallowed and the call falls through to the superclass.
    	ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(processInfo.packageName, 0);
	    	// Moving a system app to SD asks for confirmation first; other apps are moved at once,
	    	// and finishHandler receives the result.
	    	if (item.getItemId() == ViewIds.menu_move_to_sd) {
				if (PackageOps.isSystemApp(appInfo)) {
					new AlertDialog.Builder(pmw_process.this)
					.setMessage(StringIds.confirm_system_move_to_sd)
					.setPositiveButton(android.R.string.yes, new DialogActionListener(this, appInfo))
					.setNegativeButton(android.R.string.no, null)
					.show();
				}
				else {
					PackageOps.moveToSd(pmw_process.this, appInfo, finishHandler);
				}
			} 
			else if (item.getItemId() == ViewIds.menu_uninstall) {
				// Uninstall always asks for confirmation first.
				new AlertDialog.Builder(pmw_process.this)
				.setMessage(StringIds.confirm_uninstall)
				.setPositiveButton(android.R.string.yes, new DialogStopListener(this, appInfo))
				.setNegativeButton(android.R.string.no, null)
				.show();
			}
	    	else if (item.getItemId() == ViewIds.menu_move_to_phone) {	
				// Moving a system app to internal storage also asks for confirmation first.
				if (PackageOps.isSystemApp(appInfo))  {
					new AlertDialog.Builder(pmw_process.this)
					.setMessage(StringIds.confirm_system_move_to_phone)
					.setPositiveButton(android.R.string.yes, new DialogKillListener(this, appInfo))
					.setNegativeButton(android.R.string.no, null)
					.show();
				}
				else {
					PackageOps.moveToInternal(pmw_process.this, appInfo, finishHandler);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
    	// Even after an app operation has been handled, the result comes from the superclass.
    	return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	// The ops button gets the app-operations menu, trimmed to fit: system apps lose uninstall,
    	// apps on ASEC lose move-to-SD, and all others lose move-to-phone. Any exception leaves
    	// the menu as inflated so far.
    	if (v.getId() == ViewIds.ops_button) {
			try {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(processInfo.packageName, 0);
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(MenuIds.process_app_ops, menu);
				if (PackageOps.isSystemApp(appInfo)) {
					menu.removeItem(ViewIds.menu_uninstall);
				}
				else if (PackageOps.isOnAsec(appInfo)) {
					menu.removeItem(ViewIds.menu_move_to_sd);
				}
				else
					menu.removeItem(ViewIds.menu_move_to_phone);
			} catch (Exception e) {
			}

    	}
    	else {    
			// Every other view that registers for a context menu gets the graph options.
			MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(MenuIds.graph_options, menu);
    	}
    }
    
	/**
	 * Takes the same lock that setupViews(false) holds while posting, so removing the callback and
	 * clearing refreshTask happen together.
	 */
	private void stopRefresh() {
		synchronized(refreshHandler) {
			if (refreshTask != null) {
				refreshHandler.removeCallbacks(refreshTask);
			}		
			refreshTask = null;
		}
	}

	/**
	 * Static wrapper that requests the next delayed refresh through setupViews(false).
	 */
	static void scheduleRefresh(pmw_process activity) {
		activity.setupViews(false);
	}

    /**
     * With initial true it builds the entire screen; with false it only schedules the next
     * refresh.
     */
    final void setupViews(boolean initial) {
    	if (initial) {
	    	setContentView(LayoutIds.process_details);
	    	// Graph container and root buttons start invisible, before the process has loaded.
	    	findViewById(ViewIds.graph_container).setVisibility(View.INVISIBLE);
	    	findViewById(ViewIds.root_buttons).setVisibility(View.INVISIBLE);
	    	findViewById(ViewIds.show_graph).setOnClickListener(showGraphListener);
			findViewById(ViewIds.hide_graph).setOnClickListener(hideGraphListener);
			findViewById(ViewIds.exit_button).setOnClickListener(exitListener);
			findViewById(ViewIds.settings_button).setOnClickListener(settingsListener);
			findViewById(ViewIds.logcat_button).setOnClickListener(logcatListener);
			findViewById(ViewIds.market_button).setOnClickListener(marketListener);
	    	
			stopButton = (Button) findViewById(ViewIds.record_button);
			stopButton.setOnClickListener(recordListener);
			
			Button saveButton = (Button) findViewById(ViewIds.save_button);
			saveButton.setOnClickListener(settingsConfirmListener);
					
			Button clearButton = (Button) findViewById(ViewIds.clear_button);
			clearButton.setOnClickListener(clearConfirmListener);
			
			Button opsButton = (Button) findViewById(ViewIds.ops_button);
			opsButton.setOnClickListener(contextMenuListener);

			// Without su, the save, clear, record and ops buttons are removed from the layout
			// entirely.
			if (ShellCommand.suAvailable == false) {
				saveButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				opsButton.setVisibility(View.GONE);
    		}
				
			
			Button launchButton = (Button) findViewById(ViewIds.launch_button); launchButton.setOnClickListener(launchAppListener);
				
			Intent intent = getIntent();
			// Extras are read on each initial setup, so a resume shows the same process again.
			pid = intent.getStringExtra("ccc71.pmw.pid");
			packageName = intent.getStringExtra("ccc71.pmw.packagename");

			String p = this.pid;
			// Loads the process in the background, passing the pid and the launch button.
			new ProcessLoadTask(this, p, launchButton).execute(new Void[0]);
		}
    	else {
		    // Each call stores a fresh ProcessRefreshTask posted 1000 ms ahead. Nothing is posted
		    // if stopRefresh has already cleared refreshTask.
		    if (refreshTask != null) {
				synchronized(refreshHandler) {
		    		refreshHandler.postDelayed(refreshTask = new ProcessRefreshTask(this), 1000);
		    	}
		    }    		
    	}
    }

	// hides the live values once the process is gone
	static void showStopped(pmw_process activity) {
		activity.findViewById(ViewIds.exit_button).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.state_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.state_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.oom_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.oom_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.type_value)).setText("Stopped");
		((TextView) activity.findViewById(ViewIds.pid_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.pid_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.start_time_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.start_time_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.time_header)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.uptime_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.uptime_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.cpu_time_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.cpu_time_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.cpu_usage_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.cpu_usage_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.memory_header)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_size_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_size_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_resident_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_resident_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_data_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_data_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_shared_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_shared_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_text_label)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.mem_text_value)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.packages_header)).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.packages_value)).setVisibility(View.GONE);
	}

	/**
	 * Sets font sizes relative to textSize: the title gets +2; the process name and section
	 * headers get the base size; labels and values get -2; action rows are built with -3;
	 * subtitle, package list and receivers hint get -4. Base 16 gives 18, 16, 14, 13 and 12.
	 */
	static void applyTextSizes(pmw_process activity) {
		((TextView) activity.findViewById(ViewIds.title)).setTextSize(activity.textSize + 2);
		((TextView) activity.findViewById(ViewIds.subtitle)).setTextSize(activity.textSize - 4);
		((TextView) activity.findViewById(ViewIds.process_name)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.pid_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.pid_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.start_time_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.start_time_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.type_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.type_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.oom_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.oom_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.state_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.state_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.package_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.package_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.time_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.uptime_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.uptime_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.cpu_time_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.cpu_time_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.cpu_usage_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.cpu_usage_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.memory_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.mem_size_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_size_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_resident_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_resident_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_data_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_data_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_shared_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_shared_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_text_label)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.mem_text_value)).setTextSize(activity.textSize - 2);
		((TextView) activity.findViewById(ViewIds.packages_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.packages_value)).setTextSize(activity.textSize - 4);
		((TextView) activity.findViewById(ViewIds.graph_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.info_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.actions_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.controls_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.receivers_header)).setTextSize(activity.textSize);
		((TextView) activity.findViewById(ViewIds.receivers_hint)).setTextSize(activity.textSize - 4);
	}

	// kernel threads have no package, service or oom details
	static void showKernelProcess(pmw_process activity) {
		// Without su the whole root_buttons container is hidden; with su the buttons that do not
		// apply to a kernel thread are hidden one by one.
		if (ShellCommand.suAvailable == false) {
			activity.findViewById(ViewIds.root_buttons).setVisibility(View.GONE);
		}
		else {
			activity.findViewById(ViewIds.show_graph).setVisibility(View.GONE);
			activity.findViewById(ViewIds.hide_graph).setVisibility(View.GONE);
			activity.findViewById(ViewIds.launch_button).setVisibility(View.GONE);
			activity.findViewById(ViewIds.settings_button).setVisibility(View.GONE);
			activity.findViewById(ViewIds.logcat_button).setVisibility(View.GONE);
			activity.findViewById(ViewIds.market_button).setVisibility(View.GONE);
			activity.stopButton.setVisibility(View.GONE);
			activity.findViewById(ViewIds.save_button).setVisibility(View.GONE);
			activity.findViewById(ViewIds.clear_button).setVisibility(View.GONE);
			activity.findViewById(ViewIds.ops_button).setVisibility(View.GONE);
		}
		// Package, state, OOM and receiver fields are hidden, and the type reads "Kernel".
		activity.findViewById(ViewIds.package_value).setVisibility(View.GONE);
		activity.findViewById(ViewIds.package_label).setVisibility(View.GONE);
		activity.findViewById(ViewIds.state_label).setVisibility(View.GONE);
		activity.findViewById(ViewIds.state_value).setVisibility(View.GONE);
		activity.findViewById(ViewIds.oom_label).setVisibility(View.GONE);
		activity.findViewById(ViewIds.oom_value).setVisibility(View.GONE);
		activity.findViewById(ViewIds.packages_header).setVisibility(View.GONE);
		activity.findViewById(ViewIds.packages_value).setVisibility(View.GONE);
		activity.findViewById(ViewIds.receivers_hint).setVisibility(View.GONE);
		activity.findViewById(ViewIds.receivers_header).setVisibility(View.GONE);
		((TextView) activity.findViewById(ViewIds.type_value)).setText("Kernel");
	}

	/**
	 * Caches the PackageManager on first use, then runs PackageInfoLoader in the background with a
	 * new ManifestParser.
	 */
	static void loadReceivers(pmw_process activity) {
		if (packageManager == null)
			packageManager = activity.getPackageManager();
		ManifestParser receiverList = new ManifestParser();
		new PackageInfoLoader(activity, receiverList).execute(new Void[0]);
	}

	// adds a component row with its enable checkbox, followed by one row per action it handles
	static void addComponentRows(pmw_process activity, TableLayout layout, ManifestParser receiverList, String packageName, String componentName) {
		// Drops the package prefix and its dot: package "com.ex" with component "com.ex.Boot"
		// gives "Boot"; a name outside the package is kept whole.
		String shortName = componentName.startsWith(packageName + ".") ? componentName.substring(packageName.length() + 1) : componentName;
		View separator = new View(activity);
		separator.setBackgroundResource(DrawableIds.separator);
		// Separator line one pixel high above each component.
		separator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 1));
		layout.addView(separator);
		
		TableRow row = new TableRow(activity);
		TextView nameView = new TextView(activity);
		nameView.setText(shortName);
		nameView.setGravity(Gravity.CENTER_VERTICAL);
		nameView.setTextSize(activity.textSize - 2);
		row.addView(nameView, activity.fullRowParams);
		
		CheckBox box = new CheckBox(activity);
		row.addView(box, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, 1.0f));
		// Checked means the component is not frozen, so unchecking is the request to disable it.
		if (PackageOps.isFrozen(activity, activity.processInfo.packageName, componentName))
			box.setChecked(false);
		else
			box.setChecked(true);
		// The checkbox is editable only with su, and never for packages whose name starts with
		// "ccc71.".
		box.setEnabled(ShellCommand.suAvailable && !activity.processInfo.packageName.startsWith("ccc71."));
		// Tag holds the box, the package and the component, which the shared checkChangeListener
		// reads.
		box.setTag(new Object[] { box, activity.processInfo.packageName, componentName });
		box.setOnCheckedChangeListener(activity.checkChangeListener);
		layout.addView(row, activity.fullRowParams);
		
		// Counts action rows across all matching entries so backgrounds alternate: even rows get
		// textColor.
		int rowIndex = 0;
		int count = receiverList.components.size();
		for (int i = 0; i < count; i++) {
			ManifestComponent entry = receiverList.components.get(i);
			// Entries are matched by exact class name; every matching entry adds its own action
			// rows.
			if (entry.className.equals(componentName)) {
				int actionCount = entry.actions.size();
				for (int j = 0; j < actionCount; j++) {
					String action = entry.actions.get(j);
					// Linear search through keywords; -1 means the action is not in the resource
					// list and gets the unknown icon.
					int keywordIndex = -1;
					for (int k = 0; k < activity.keywords.length; k++) {
						if (activity.keywords[k].equals(action)) {
							keywordIndex = k;
							break;
						}
					}
					
					TableRow actionRow = new TableRow(activity);
					if (rowIndex % 2 == 0)
						actionRow.setBackgroundColor(activity.textColor);
					rowIndex++;
					
					ImageView iconView = new ImageView(activity);
					if (keywordIndex == -1)
						iconView.setImageResource(DrawableIds.action_unknown);
					else
						iconView.setImageResource(DrawableIds.action_known);
					// Icon and label both carry the keyword index (or -1) as their view id for the
					// click listener.
					iconView.setId(keywordIndex);
					iconView.setOnClickListener(activity.toastListener);
					actionRow.addView(iconView, activity.iconParams);
					
					TextView actionView = new TextView(activity);
					// Shows only the part after the last dot:
					// "android.intent.action.BOOT_COMPLETED" becomes "BOOT_COMPLETED"; a string
					// with no dot is shown whole.
					actionView.setText(action.substring(action.lastIndexOf('.') + 1));
					actionView.setId(keywordIndex);
					actionView.setTextSize(activity.textSize - 3);
					actionView.setOnClickListener(activity.toastListener);
					actionRow.addView(actionView);
					layout.addView(actionRow);
				}
			}
		}
	}

	/**
	 * From SDK 9 it opens the application details settings screen with a "package:" URI; older
	 * releases open the settings app's InstalledAppDetails screen directly.
	 */
	static void openAppSettings(pmw_process activity, String pkg) {
		Intent intent = new Intent();
		if (SdkVersion.isSdkAtLeast(9)) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", pkg, null));
		}
		else {
			// older settings apps expect the package name under a different extra key
			String extraName = SdkVersion.isSdkAtLeast(8) ? "pkg" : "com.android.settings.ApplicationPkgName";
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(extraName, pkg);
		}
		// If the settings screen cannot be started, the exception is logged and not rethrown.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("process_monitor_widget", "Failed to start settings activity for package " + pkg + ": " + e.getMessage());
		}
	}
	
}
