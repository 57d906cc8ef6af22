/*
 * Shows live CPU status (load, per-core frequency, temperature, uptime, sleep time and
 * time-in-state) and lets the user pick the governor and the scaling minimum and maximum
 * frequencies. onResume builds every view through updateView(true), which posts an UpdateTask at
 * once; continueUpdates re-enters updateView(false), which reposts one second later only while
 * updateTask is non-null, so stopUpdates ends the chain. The static activeInstance, guarded by
 * LOCK, lets postStatus reach the resumed instance from other threads. scheduleApply holds a
 * pending change in refreshHandler; onPause turns a change still pending into a confirmation
 * dialog and saves settings on every pause.
 */
package ccc71.pmw.lib;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.ProcessSettings;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.Formatter;
import ccc71.utils.ccc71_histogram_view;
import ccc71.utils.ccc71_multi_graph_view;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class pmw_cpu extends pmw_activity{

	private final Handler handler = new Handler();
	
	/**
	 * Guards activeInstance, which onResume, onPause and onDestroy write and postStatus reads from
	 * any thread.
	 */
	private static Object LOCK = new Object();
	private static pmw_cpu activeInstance = null;
	
	/**
	 * The last posted tick; null means updates are stopped, and updateView(false) then returns
	 * without reposting.
	 */
	private Runnable updateTask = null;
		
	private BootTime uptimeInfo;
	private CpuManager cpuMonitor;

	private float textSize;
	private float smallTextSize;

	/**
	 * Profile edited on this screen: kind holds the governor, major the scaling minimum and minor
	 * the scaling maximum; onPause writes it back to pmw_settings.
	 */
	ParameterSpec settings;
	/**
	 * Receives the delayed message (what 0) queued by scheduleApply; onPause checks it for a
	 * change that has not fired yet.
	 */
	final Handler refreshHandler;
	/**
	 * Available frequencies from CpuManager; every bar position is an offset from frequencies[0],
	 * and the bar range ends at the last entry.
	 */
	int[] frequencies;
	String[] governors;

	/**
	 * While true, updateFrequencyBars returns at once and leaves the bars as they are.
	 */
	boolean initialized;
	boolean hasFrequencies = false;
	boolean hasGovernors = false;

	private TextView[] cpuLabels = null;
	
	private TextView loadTextView = null;
	private TextView idleTextView = null;
	private TextView uptimeView = null;
	private TextView tempView = null;

	private ccc71_multi_graph_view loadGraph = null;
	private ccc71_multi_graph_view freqGraph = null;
	private ccc71_multi_graph_view tempGraph = null;
	private ccc71_histogram_view timeHistogram = null;

	/**
	 * Cap on every sample list; once a list passes it, the oldest sample goes, so the 3601st load
	 * sample removes the first.
	 */
	private final int maxSamples = 3600;
	private ProcessSettings loadSeries = new ProcessSettings();
	/**
	 * Per-core frequency series keyed by core index; built only while empty, so a view rebuild
	 * keeps the collected history until onDestroy drops the map.
	 */
	private HashMap freqSeries = new HashMap();
	private ProcessSettings tempSeries = new ProcessSettings();

	/**
	 * Unit mode for temperatures, read once in onCreate and passed to every format and convert
	 * call in updateStats.
	 */
	private int tempUnit = 0;
	private String offlineLabel = "offline";
	
	/**
	 * Handed to timeHistogram.setTimes with the time-in-state lists and cleared in onDestroy.
	 */
	private final ArrayList timeLabels = new ArrayList();
 	
	@Override
	protected final int getNameResource() {
		return StringIds.cpu_title;
	}
	
	@Override
	protected final int getIconResource() {
		return StyleIds.cpu_style;
	}

	@Override
	protected final Intent createLaunchIntent() {
        // Targets the pmw_tweaks activity of this package by class name, with tweak id 3 as an
        // extra.
        Intent i = new Intent();
        i.setClassName(getPackageName(), getPackageName() + ".pmw_tweaks");
		i.putExtra("ccc71.pmw.tweak_id", 3);
		return i;
	}
	
	// constructor
	public pmw_cpu() {
		initialized = false;
	
		// refreshHandler is final, so it has to be created here; the no-argument Handler binds to
		// the looper of the thread that constructs the activity.
		refreshHandler = new UpdateHandler(this);
	}
	
  	/** Creation action */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// Read only here, so a unit change made elsewhere shows once the activity is created
    	// again.
    	tempUnit = pmw_settings.getTempUnitMode(this);
    	offlineLabel = getString(StringIds.offline);    	
    }
  
    /** Resume action:
     * -- Create and populate views. 
     */
    @Override
	protected void onResume() {
    	setContentView(LayoutIds.cpu);
    	super.onResume();
    	
    	synchronized(LOCK) {
			// Published only between resume and pause, so postStatus reaches a screen that is
			// showing.
			activeInstance = this;
		}

    	updateView(true);
    }
    
    @Override
	protected void onPause() {
		stopUpdates();
    	super.onPause();

		synchronized(LOCK) {
			activeInstance = null;
		}
    	// Saves the governor and min/max frequencies gathered in settings, whether or not they
    	// changed.
    	pmw_settings.setParamSpec(this, settings);
    	
    	// In boot CPU mode 2 the CPU manager also installs its init script on every pause.
    	if (pmw_settings.getBootCpuMode(this) == 2) {
    		getCpuMonitor().installInitScript(this);
    	}
    	
    	//a pending change message: ask for confirmation now
		if (refreshHandler.hasMessages(0)) {
    		refreshHandler.removeMessages(0);
    		showConfirmDialog();
		} 
    }
    @Override
	protected void onStop() {
    	super.onStop();
    	stopUpdates();
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops references to views, series and the CPU manager and clears activeInstance before
		// asking for a garbage collection.
		loadSeries = null;
		freqSeries = null;
		tempSeries = null;
		
		uptimeInfo = null;
		cpuMonitor = null;
		
		settings = null;
		
		timeLabels.clear();
		cpuLabels = null;
		governors = null;
		frequencies = null;
		loadTextView = null;
		idleTextView = null;

		uptimeView = null;
		tempView = null;
		
		loadGraph = null;
		freqGraph = null;
		tempGraph = null;
		timeHistogram = null;
		
		updateTask = null;
		
		synchronized(LOCK) {
			activeInstance = null;
		}
		
		System.gc(); 
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	// Stopping first ends the old tick chain; without it the rebuild would post a second
    	// UpdateTask and both would keep running.
    	stopUpdates();
       	updateView(true);
    	super.onConfigurationChanged(newConfig);
    }    
    
    private void stopUpdates() {
       	// Removing the callback cancels a queued tick, and clearing updateTask also keeps a tick
       	// already running from reposting, since updateView(false) then returns.
       	if (updateTask != null)
    		handler.removeCallbacks(updateTask);
       	updateTask = null;    
    }

    static void continueUpdates(pmw_cpu activity) {
    	activity.updateView(false);
    }

    private void updateView(boolean firstTime) {
		// With true, builds all views and posts the first tick with no delay; with false, only
		// reposts the next tick one second later, and nothing at all after stopUpdates.
		if (firstTime) { //initial update
			//get profile
			settings = pmw_settings.getParamSpec(this);
            
        	textSize = pmw_settings.getFontSize(this);
        	smallTextSize = pmw_settings.getCappedFontSize(this);
        	
        	uptimeInfo = new BootTime();

        	if (CpuManager.virtuousMode) {
        		Toast.makeText(this, StringIds.virtuous_mode_notice,Toast.LENGTH_SHORT).show();
        	}
       		setContentView(LayoutIds.cpu);   			


    		TextView tv;
    		tv = (TextView) findViewById(ViewIds.boot_time_label);
    		tv.setTextSize(textSize-2);
    		tv = (TextView) findViewById(ViewIds.boot_time);
    		tv.setTextSize(textSize-2);
    		tv.setText(uptimeInfo.getBootTimeString());
    		
    		if (CpuManager.hasTempSensor()) {
    			tv = (TextView) findViewById(ViewIds.temperature_label);
    			tv.setTextSize(textSize-2);
    			tempView = (TextView) findViewById(ViewIds.temperature);
    			tempView.setTextSize(textSize-2);
    			tempView.setText(pmw_settings.formatTemperature(this,getCpuMonitor().readCpuTemp()));
    		} else {
    			tv = (TextView) findViewById(ViewIds.temperature_label);
    			tv.setVisibility(View.GONE);
    			tv = (TextView) findViewById(ViewIds.temperature);
    			tv.setVisibility(View.GONE);
    		}
    		tv = (TextView) findViewById(ViewIds.uptime_label);
    		tv.setTextSize(textSize-2);
    		uptimeView = (TextView) findViewById(ViewIds.uptime);
    		uptimeView.setTextSize(textSize-2);
    		// Uptime is shown in whole seconds, so 3723500 ms becomes 3723 s before formatting.
    		uptimeView.setText(Formatter.formatDurationSeconds(uptimeInfo.getUptimeMs()/1000));
    		tv = (TextView) findViewById(ViewIds.sleep_label);
    		tv.setTextSize(textSize-2);
    		tv = (TextView) findViewById(ViewIds.sleep_time);
    		tv.setTextSize(textSize-2);
    		tv.setText(Formatter.formatDurationSeconds(uptimeInfo.getSleepOffset()/1000));

    		// load/idle
    		int bgColor = pmw_settings.getBackgroundColor(this);
    		loadTextView = (TextView) findViewById(ViewIds.cpu_load);
       		loadTextView.setTextSize(smallTextSize - 4);
    		Drawable cd = Formatter.createGradient(bgColor);
    		loadTextView.setBackgroundDrawable(cd);
    		idleTextView = (TextView) findViewById(ViewIds.cpu_idle);
       		idleTextView.setTextSize(smallTextSize - 4);
    		Drawable cd2 = Formatter.createTranslucentGradient(bgColor);
    		idleTextView.setBackgroundDrawable(cd2);
    		
    		// Each core owns two labels: slot 2*i is the left, gradient part and 2*i+1 the right,
    		// translucent part, so core 2 uses slots 4 and 5.
    		final int cpus = getCpuMonitor().cpuCount;
    		cpuLabels = new TextView[cpus*2];
    		// creating a row per core
    		ViewGroup cpu_layout = (ViewGroup) findViewById(ViewIds.cpu_cores);
    		
    		for (int i = 0; i < cpus; i++) {
    			//create row
    			LinearLayout tl = new LinearLayout(this);
    			LayoutParams tlp = new LayoutParams(LayoutParams.FILL_PARENT,
    					LayoutParams.WRAP_CONTENT, 1.0f); 
    			tl.setLayoutParams(tlp);
    			tl.setPadding(2, 2, 2, 2);
    			
    			// The per-core name label is added only on devices with more than one core.
    			if (cpus > 1) {
    				//create label
			    	TextView tvi = new TextView(this);
		    		tvi.setTextSize(smallTextSize - 4);
			    	tvi.setText(getString(StringIds.cpu) + i+" ");
			    	LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
			    			LayoutParams.WRAP_CONTENT); 
			    	tl.addView(tvi,lp3);
    			}
    			
    			//create usage and idle views
		    	TextView tvcl = new TextView(this);
	    		tvcl.setTextSize(smallTextSize - 4);
	    		tvcl.setTextColor(Color.BLACK);
	    		Drawable cdi = Formatter.createGradient(bgColor);
	    		tvcl.setBackgroundDrawable(cdi);
		    	tvcl.setGravity(Gravity.CENTER);
		       	// Both halves start with weight 1; updateStats later reassigns weights so their
		       	// widths follow the frequency percentage.
		       	LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
		       			LayoutParams.WRAP_CONTENT, 1.0f ); 
		    	tl.addView(tvcl,lp);			    	
		    	
		    	TextView tvcr = new TextView(this);
	    		tvcr.setTextSize(smallTextSize - 4);
	    		Drawable cd2i = Formatter.createTranslucentGradient(bgColor);
	    		tvcr.setBackgroundDrawable(cd2i);
	    		tvcr.setGravity(Gravity.CENTER);
	    		tvcr.setTextColor(Color.WHITE);
		       	LayoutParams lpr = new LayoutParams(LayoutParams.FILL_PARENT,
		       			LayoutParams.WRAP_CONTENT, 1.0f ); 
		    	tl.addView(tvcr,lpr);
		    	cpuLabels[2*i] = tvcl;
		    	cpuLabels[2*i+1] = tvcr;
		    	cpu_layout.addView(tl);
    		}
       		
			((TextView)findViewById(ViewIds.cores_label)).setTextSize(textSize-2);
       		
       		// basic stuff
    		((TextView)findViewById(ViewIds.min_freq)).setTextSize(textSize-2);
       		((TextView)findViewById(ViewIds.max_freq)).setTextSize(textSize-2);
          	// scaling bars
    		((TextView)findViewById(ViewIds.scaling_label)).setTextSize(textSize-2);
    		
       		// Governors and frequencies are loaded before the refresh button is handled, because
       		// its visibility check reads both arrays.
       		updateGovernors(null);
        	updateFrequencyBars();

       		Button rf = (Button)findViewById(ViewIds.refresh_button);
       		if (rf != null) {
       			rf.setOnClickListener(this.refreshListener);
       			
       			//should we enable the button ?
       			if ((governors == null || governors.length == 0) &&
       				(frequencies == null || frequencies.length == 0)) {
       				rf.setVisibility(View.GONE);
       			} else {
       				rf.setVisibility(View.VISIBLE);
       			}
       		}
       		
        	loadGraph = (ccc71_multi_graph_view)findViewById(ViewIds.load_graph);
			loadGraph.invalidate();
        	loadSeries.label = getString(StringIds.cpu);
        	tempSeries.label = "Temperature";
        	tempSeries.mode = -64;
          	tempSeries.count = -8355585;
        	
        	if (CpuManager.isFreqControlSupported()) {
        		freqGraph = (ccc71_multi_graph_view)findViewById(ViewIds.freq_graph);
        	} else {
        		findViewById(ViewIds.freq_graph).setVisibility(View.GONE);
        	}
        	
        	if (CpuManager.hasTempSensor()) {
        		tempGraph = (ccc71_multi_graph_view)findViewById(ViewIds.temp_graph);
        	} else {
        		findViewById(ViewIds.temp_graph).setVisibility(View.GONE);
        	}
        	
        	// Series are created only when the map is empty, so rebuilding after a configuration
        	// change keeps the recorded samples.
        	if (freqSeries.size() == 0) {
        		// we have no channels created yet, create all
        		String clbl = getString(StringIds.frequency);
        		
        		for (int i = 0; i < getCpuMonitor().cpuCount; i++) {
        			ProcessSettings cpui = new ProcessSettings();
        			cpui.label = clbl + " " + i;
        			// mode gets -16 for core 0, -17 for core 1 and so on; count starts at
        			// 0xFF0000FF and grows by 0x1000 per core, giving 0xFF0010FF for core 1.
        			cpui.mode = -0x10 + (-i);
        			int vu = 0xFF0000FF + i*0x1000;
        			cpui.count = vu;
        			freqSeries.put(i, cpui);    				
        		}
        	}

         	View time_group = findViewById(ViewIds.time_in_state_group);
        	timeHistogram = (ccc71_histogram_view) findViewById(ViewIds.time_in_state_histogram);
        	
        	if (CpuManager.hasCpuFreqStats()) {
        		time_group.setVisibility(View.VISIBLE);
        	} else {
        		time_group.setVisibility(View.GONE);
        	}
		} else if (updateTask == null) {
			return; // no need to run updates
		}
		
		// The assignment makes the new task the one stopUpdates cancels; the first tick runs at
		// once and later ones one second after the previous call.
		handler.postDelayed(updateTask = new UpdateTask(this), (firstTime ? 0 : 1000));
    }

    /**
     * Bar progress is the offset from the lowest frequency: with frequencies[0] = 300000, a
     * frequency of 1200000 sets progress 900000, while the text shows the full value.
     */
    static void setFrequencyBar(pmw_cpu activity, int barId, int textId, int freq) {
    	((SeekBar) activity.findViewById(barId)).setProgress(freq - activity.frequencies[0]);
    	((TextView) activity.findViewById(textId)).setText(Formatter.formatFrequency(freq));
    }

    /**
     * Called from the apply tasks (also off the UI thread) once virtuous mode has taken a change:
     * the governor and frequency bars are read again on the UI thread.
     */
    static void refreshCpuView(pmw_cpu activity) {
    	activity.handler.post(new StatusRunnable(activity, null));
    }

    // restart the delayed message handled by refreshHandler
    static void scheduleApply(pmw_cpu activity) {
    	// Removing first restarts the five-second wait, so a burst of changes yields one message
    	// five seconds after the last; a new Message has what 0, the code onPause looks for.
    	activity.refreshHandler.removeMessages(0);
    	Message msg = new Message();
    	msg.obj = activity.getApplicationContext();
    	activity.refreshHandler.sendMessageDelayed(msg, 5000);
    }
    
	View.OnClickListener refreshListener = new RefreshClickListener(this); 
	/**
	 * Yes hands the change to ConfirmListener; No only closes the dialog.
	 */
	final void showConfirmDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
 
        builder.setMessage(getString(StringIds.confirm_apply))
               .setPositiveButton(android.R.string.yes, new ConfirmListener(this)
               ).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Callable from other threads: the instance is read under LOCK and the status update is posted
	 * to its handler; with no resumed instance the text is dropped.
	 */
	static void postStatus(String text) {
		pmw_cpu inst;
		synchronized(LOCK) {
			inst = activeInstance;
		}
		if (inst != null)
			inst.handler.post(new StatusRunnable(inst, text));
	}
	    
	private AdapterView.OnItemSelectedListener governorListener = new GovernorSelectListener(this); 
	
    /**
     * With null, the governor currently read from the CPU is shown; the shown governor is also
     * stored in settings.kind.
     */
    final void updateGovernors(String selected) {
		Spinner gov_spinner = (Spinner) findViewById(ViewIds.governor_spinner);
        
        // affect the available governors on the spinner
        governors = getCpuMonitor().getAvailableGovernors();
        // Without governors the whole group is hidden and hasGovernors stays false, so the spinner
        // keeps no adapter.
        if (governors == null || governors.length == 0) {
        	//no CPU scaling supported by the current kernel, abort all this
        	hasGovernors = false;
        	View cpugov = findViewById(ViewIds.governor_group);
        	cpugov.setVisibility(View.GONE);
        	return;
        }
        
        findViewById(ViewIds.governor_group).setVisibility(View.VISIBLE);
       	hasGovernors = true;
        
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
    			android.R.layout.simple_spinner_item, governors);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gov_spinner.setAdapter(adapter);
    	String gvn = getResources().getString(
    			StringIds.governor_prompt);
        gov_spinner.setPrompt(gvn);

        if (selected == null){
        	selected = getCpuMonitor().readGovernor();
        }
        settings.kind = selected;
        
		// The listener is detached while the selection is set, so that showing the current
		// governor is not handled as a user choice.
		gov_spinner.setOnItemSelectedListener(null);
		gov_spinner.setSelection(adapter.getPosition(selected));
		gov_spinner.setOnItemSelectedListener(governorListener);
        // Without su the spinner still shows the governor but cannot be changed.
        if (! ShellCommand.suAvailable) {
        	gov_spinner.setEnabled(false);
        }    		

    }

    private View.OnClickListener maxUpListener = new MinFreqListener(this);
    private View.OnClickListener maxDownListener = new MaxFreqListener(this);
   	private SeekBar.OnSeekBarChangeListener scalingMaxListener = new CpuLimitSeekListener(this);
   	
   	private View.OnClickListener minUpListener = new MinCpuListener(this);
    private View.OnClickListener minDownListener = new MaxCpuListener(this);
   	private SeekBar.OnSeekBarChangeListener scalingMinListener = new FreqSeekListener(this);

   	final void updateFrequencyBars() {
   		if (initialized) return;
   		
        frequencies = getCpuMonitor().getAvailableFreqs();
        if (frequencies == null || frequencies.length == 0) {
        	//no CPU scaling supported by the current kernel, abort all this
        	hasFrequencies = false;
        	findViewById(ViewIds.scaling_group).setVisibility(View.GONE);
        	findViewById(ViewIds.scaling_bars).setVisibility(View.GONE);
        	return;
        }
    	hasFrequencies = true;
    	findViewById(ViewIds.scaling_group).setVisibility(View.VISIBLE);
    	findViewById(ViewIds.scaling_bars).setVisibility(View.VISIBLE);
        
        int curval = 0;
        
        //read current values
        int freq = getCpuMonitor().readScalingMinFreq();
        int maxfreq = getCpuMonitor().readScalingMaxFreq();
        
        // The values read from the CPU seed settings, so a profile the user leaves alone is saved
        // back unchanged on pause.
        settings.major = freq;
        settings.minor = maxfreq;

        //update graphics        	 
       	SeekBar sb = (SeekBar) findViewById(ViewIds.min_freq_bar);
       	// Bars run from 0 to the span between lowest and highest frequency; with 300000..1500000
       	// the max is 1200000, and a current 600000 gives progress 300000.
       	sb.setMax(frequencies[frequencies.length-1]-frequencies[0]);
       	curval = freq - frequencies[0];
       	sb.setProgress(curval);
       	TextView tv = (TextView)findViewById(ViewIds.min_freq);
    	tv.setText(Formatter.formatFrequency(freq));
    	sb.setOnSeekBarChangeListener(scalingMinListener);
        // Without su the bars still show the values but cannot be moved.
        if (! ShellCommand.suAvailable) {
			sb.setEnabled(false);
        }
        
       	sb = (SeekBar) findViewById(ViewIds.max_freq_bar);
       	sb.setMax(frequencies[frequencies.length-1]-frequencies[0]);
		curval = maxfreq - frequencies[0];
       	sb.setProgress(curval);
    	tv = (TextView)findViewById(ViewIds.max_freq);
	    tv.setText(Formatter.formatFrequency(maxfreq));
	    sb.setOnSeekBarChangeListener(scalingMaxListener);
	    if (! ShellCommand.suAvailable) {
			sb.setEnabled(false);
        }
	    
		ImageView iv = (ImageView) findViewById(ViewIds.min_freq_up);
	    // Each arrow button may be absent from the layout; when su is unavailable it is hidden
	    // rather than disabled.
	    if (iv != null) {
	    	iv.setOnClickListener(minUpListener);
	    	//should we enable the button ?
	        if (! ShellCommand.suAvailable) {
	        	iv.setVisibility(View.GONE);
	        }    		
	    }
	    
	    ImageView iv2 = (ImageView) findViewById(ViewIds.min_freq_down);
	    if (iv2 != null) {
	    	iv2.setOnClickListener(minDownListener);
		    //should we enable the button ?
	        if (! ShellCommand.suAvailable) {
	        	iv2.setVisibility(View.GONE);
	        }    		
	    }
	    
	    ImageView iv3 = (ImageView) findViewById(ViewIds.max_freq_up);
	    if (iv3 != null) {
	    	iv3.setOnClickListener(maxUpListener);
		    //should we enable the button ?
	        if (! ShellCommand.suAvailable) {
	        	iv3.setVisibility(View.GONE);
	        }    		
	    }
	    
	    ImageView iv4 = (ImageView) findViewById(ViewIds.max_freq_down);
	    if (iv4 != null) {
	    	iv4.setOnClickListener(maxDownListener);
		    //should we enable the button ?
	        if (! ShellCommand.suAvailable) {
	        	iv4.setVisibility(View.GONE);
	        }    		
	    }
   	}
   	


    /**
     * Created on first use and reused after that; onDestroy drops it, so a later call makes a new
     * one.
     */
    final CpuManager getCpuMonitor() {
    	if (cpuMonitor == null)
    		cpuMonitor = new CpuManager(this,true);
    	return cpuMonitor;
    }
    
    /**
     * One tick: reads load, per-core frequency and temperature, appends each to its series,
     * resizes the proportional bars and redraws the graphs; it sets views, so it has to run on the
     * UI thread.
     */
    final void updateStats() {
        int cpuLoad = getCpuMonitor().readCpuUsage();    	
        
        // Load is stored times 100, so 42 % becomes 4200.
        loadSeries.knownList.add(cpuLoad*100);
        if (loadSeries.knownList.size() > maxSamples) {
        	loadSeries.knownList.remove(0);
        }
        
        // Layout weights split the row between load and idle: 30 % load gives weights 30 and 70.
        // The number goes into the load part above 10 % and into the idle part otherwise.
        loadTextView.setLayoutParams( new LinearLayout.LayoutParams( 
	        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, cpuLoad
	           ));
        if (cpuLoad > 10)
        	loadTextView.setText(String.valueOf(cpuLoad)+"%");
        else
        	loadTextView.setText(".");
        
        idleTextView.setLayoutParams( new LinearLayout.LayoutParams( 
	        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100-cpuLoad
	           		));
        if (cpuLoad > 10)
        	idleTextView.setText(".");
        else
        	idleTextView.setText(String.valueOf(cpuLoad)+"%");

        // update CPU/freq tables
        getCpuMonitor();
		// Online cores decide whether a row shows a frequency or the offline label; detectCpuCount
		// sets how many rows this pass touches.
		ArrayList onl_cpus = CpuManager.listOnlineCpus();
        getCpuMonitor();
		int oc_cpus = CpuManager.detectCpuCount();
        for (int i = 0; i < oc_cpus; i++) {
        	int digit = getCpuMonitor().readCurFreq(i);
        	if (freqGraph != null) {
        		ProcessSettings cpui = (ProcessSettings) freqSeries.get(i);
        		// Frequency samples are stored divided by 10, so 1512000 becomes 151200.
        		cpui.knownList.add(digit/10);
        		if (cpui.knownList.size() > maxSamples) {
        			cpui.knownList.remove(0);
        		}
        	}
        	// update the freq table
        	int freqPct = getCpuMonitor().getFreqPercent();
    		TextView fld = cpuLabels[2*i];
    		ViewGroup vg = (ViewGroup) fld.getParent();
    		// The row is made visible on every pass, whether the core is online or offline.
    		vg.setVisibility(View.VISIBLE);
    		
    		if (onl_cpus.contains(i)) {
    			TextView lab = fld;
    			lab.setLayoutParams( new LinearLayout.LayoutParams( 
    		        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, freqPct
    		           ));
    			// The frequency text goes into the left part above 50 % and into the right part
    			// otherwise; 70 gives weights 70 and 30 with the text on the left.
    			if (freqPct > 50)
    				lab.setText(Formatter.formatFrequency(digit));
    			else
    				lab.setText(".");

    			lab = cpuLabels[2*i+1];
    			lab.setLayoutParams( new LinearLayout.LayoutParams( 
	        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100-freqPct
	           ));
    			if (freqPct <= 50)
    				lab.setText(Formatter.formatFrequency(digit));
    			else
    				lab.setText(".");
    		} else {
    			// core is offline
    			TextView lab = fld;
    			lab.setText(".");
    			lab.setLayoutParams( new LinearLayout.LayoutParams( 
	        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0
	        		)); 
    			lab = cpuLabels[2*i+1];
    			lab.setText(offlineLabel);
	        	lab.setLayoutParams( new LinearLayout.LayoutParams( 
		        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100
		           ));
    		}    		
        }

        if (tempGraph != null) {
        	int curTemp = getCpuMonitor().readCpuTemp();
        	tempView.setText(pmw_settings.formatTemperatureFor(tempUnit, curTemp));
        	// The temperature is converted to the chosen unit, cut to an int and stored times 10,
        	// so 41.7 becomes 41 and then 410.
        	tempSeries.knownList.add( ((int) pmw_settings.convertTemperature(tempUnit, curTemp)) *10);
        	if (tempSeries.knownList.size() > maxSamples) {
        		tempSeries.knownList.remove(0);
        	}
        }
        
        Date now = new Date();
        // Each graph gets its whole sample list on every tick, together with the current time.
        loadGraph.setData(loadSeries, true, 1, 300, "CPU Load", now);
        
        if (freqGraph != null) {
        	freqGraph.setData(freqSeries, false, 1, 300, "CPU Frequencies", now);
        }
        
        if (tempGraph != null) {
        	tempGraph.setData(tempSeries, false, 1, 300, "CPU Temperatures", now);
        }
        
       	uptimeView.setText(Formatter.formatDurationSeconds(uptimeInfo.getUptimeMs()/1000));
       	
       	//timeInState histogram
       	if (CpuManager.hasCpuFreqStats()) {
    		ArrayList timeInStates = new ArrayList();
        	getCpuMonitor();
			// Time-in-state is read for indexes 0 up to the online count; a null result is
			// skipped, so the list can be shorter than the count.
			int ocpu_counts = CpuManager.countOnlineCpus();
    		for (int i = 0; i < ocpu_counts; i++) {
    			CpuManager cMgr = cpuMonitor;
    			ArrayList what = CpuManager.readTimeInState(i);
    			if (what != null)
    				timeInStates.add(what);
    		}
        	timeHistogram.setTimes(timeInStates, timeLabels);
	        timeHistogram.setOnClickListener(new LaunchTweakListener(this));               		
       	}
    }

}
