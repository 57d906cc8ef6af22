/*
 * Runs an Android activity that shows a live process table under optional load bars for per-core
 * CPU frequency, total CPU usage, RAM, the data partition and the SD card, plus an optional
 * recorded graph. onResume stores the instance, creates a new BootTime and calls setupButtons,
 * which loads display settings, wires the buttons, builds the bars and then registers with
 * MonitorHandler. updateLoadBars and updateProcessList redraw the bars and rebuild the table from
 * the static ProcessMonitor shared through getProcessList. refreshInBackground starts a
 * MonitorRefreshThread at minimum priority, and onPause starts a BackgroundUpdateThread and clears
 * the static instance. Context menu choices change the graph zoom or the sort mode and save them
 * to settings.
 */
package ccc71.pmw.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.ProcessComparator;
import ccc71.pmw.process.MemoryMonitor;
import ccc71.pmw.process.ProcessInfo;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.ProcessSettings;
import ccc71.pmw.process.ShellCommand;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.Formatter;
import ccc71.utils.ViewValueListener;
import ccc71.utils.ccc71_multi_graph_view;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;

public class pmw_monitor extends pmw_activity {

	private MemoryMonitor memoryMonitor = null;
	private StorageAnalyzer storageAnalyzer = null;
	private BootTime bootTime = null;
	private CpuManager cpuManager = null;
	/**
	 * Holds two cells per core: index 2*i is the frequency cell and 2*i+1 the remainder cell.
	 * setupButtons sizes it from CpuManager.cpuCount, while updateLoadBars indexes it up to
	 * detectCpuCount, so the two counts must agree.
	 */
	private TextView [] cpuViews = null;
	private TextView cpuUsageView = null;
	private TextView cpuFreeView = null;
	private TextView ramUsedView = null;
	private TextView ramFreeView = null;
	private TextView dataUsedView = null;
	private TextView dataFreeView = null;
	private TextView sdUsedView = null;
	private TextView sdFreeView = null;
	
	/**
	 * Replaced by the localized string in setupButtons and shown in the remainder cell of a core
	 * that is not online.
	 */
	private String offlineText = "offline";
	/**
	 * When graph coloring is active, the row whose pid equals this value is drawn in white instead
	 * of its recorded color.
	 */
	int ownPid;
	
	/**
	 * Created lazily by getProcessList and static, so it outlives this activity and is shared with
	 * refreshData and any other caller.
	 */
	static ProcessMonitor processMonitor = null;
	/**
	 * Non-null only between onResume and onPause, so refreshAll touches the graph only while this
	 * activity is in the foreground.
	 */
	static pmw_monitor instance = null;
	
	/**
	 * Row text colors: normalColor for user processes, highlightColor for system processes and
	 * disabledColor for kernel processes, each dimmed when the process is excluded.
	 */
	private int normalColor;
	private int highlightColor;
	private int disabledColor;
	/**
	 * Both intervals are passed straight to the graph's setData in updateGraph.
	 */
	private int graphSeconds;
	private int updateIntervalSeconds;;
	
	private boolean showCpu = false;
	private boolean showCpuUsage = false;
	private boolean showRam = false;
	private boolean showData = false;
	private boolean showSdCard = false;	
	/**
	 * Static so the static refreshData can pass it without an instance; setupButtons reloads it
	 * from settings on every resume.
	 */
	public static boolean showHidden = false;
	boolean showExcluded = false;
	int selectedPid = -1;
	boolean showGraph = false;
	boolean showTotal = false;
	/**
	 * rowTextSize sizes the table cells and the options icon width; baseTextSize sizes the section
	 * titles, and the bar labels use baseTextSize minus 6.
	 */
	private float rowTextSize = 16;
	private float baseTextSize = 16;
	private int stripeColor;
	/**
	 * Holds a value from 0 to 6 that picks both the process list's sort flag and the value shown
	 * in each row's right column.
	 */
	private int sortMode;
	private int gradientColor;
	/**
	 * -1 means no widget; onCreate takes it from the launching intent or from the only active
	 * widget.
	 */
	private int widgetId = -1;
	private boolean hideButtons = false;
	
	/**
	 * The first caller's context builds the object; later calls return the same object and ignore
	 * their context argument.
	 */
	public static ProcessMonitor getProcessList(Context context) {
		if (processMonitor == null) {
			Log.d("process_monitor_widget", "Creating process list object");
			processMonitor = new ProcessMonitor(context);
		}
		return processMonitor;
	}
	
	
	/**
	 * Refreshes the shared process list from the system and /proc. It runs off the UI thread, and
	 * the table shows the new data on its next update.
	 */
	static void refreshData() {
		// Does nothing until getProcessList has created the list. The first argument is true only
		// when the comparator holds 64, the flag that updateProcessList sets for sort mode 4.
		if (processMonitor != null)
			processMonitor.refreshProcesses(((ProcessComparator) processMonitor.getComparator()).sortMode == 64, true, showHidden);
	}
	
	public final void refreshInBackground(boolean forceRefresh) {
		// Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread, for the worker thread to post back through it.
		final Handler m_handler = new Handler();
		Thread t = new MonitorRefreshThread(this, m_handler, forceRefresh);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	/**
	 * When collapsingToggle is false, it only registers with MonitorHandler. Settings are read
	 * before any bar is built because the bars use baseTextSize and gradientColor, and
	 * updateLoadBars runs last because it needs cpuViews and the usage views already assigned.
	 */
	final void setupButtons(boolean collapsingToggle) {
		if (collapsingToggle) {
			
			// The kill button is the only one checked for null; every other lookup here assumes
			// the layout contains the button.
			Button button = (Button) findViewById(LayoutIds.button_kill);
			if (button != null)
				button.setOnClickListener(killTaskListener);
			
			button = (Button) findViewById(LayoutIds.button_sort);
			button.setOnClickListener(contextMenuListener);
			
			button = (Button) findViewById(LayoutIds.button_terminal);
			// hideButtons is set in onCreate; a hidden button gets no listener at all.
			if (hideButtons)
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(terminalListener);
			
			button = (Button) findViewById(LayoutIds.button_analyzer);
			if (hideButtons)
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(analyzerListener);
			
			button = (Button) findViewById(LayoutIds.button_tweaks);
			if (hideButtons)
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(tweaksListener);
			
			button = (Button) findViewById(LayoutIds.button_apps);
			if (hideButtons)
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(appsListener);
			
			button = (Button) findViewById(LayoutIds.button_logcat);
			if (hideButtons)
				button.setVisibility(View.GONE);
			else
				button.setOnClickListener(logcatListener);
			
			button = (Button) findViewById(LayoutIds.button_show_excluded);
			button.setOnClickListener(optionToggleListener);
			// The excluded toggle is read from isMainSwitchEnabled, and the icon shows the loaded
			// state.
			showExcluded = pmw_settings.isMainSwitchEnabled(this);
			if (showExcluded)
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_excluded_on, 0, 0);
			else
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_excluded_off, 0, 0);

			
			button = (Button) findViewById(LayoutIds.button_show_hidden);
			button.setOnClickListener(monitorToggleListener);
			showHidden = pmw_settings.isSecondarySwitchEnabled(this);
			if (showHidden)
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_hidden_on, 0, 0);
			else
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_hidden_off, 0, 0);
			
			
			button = (Button) findViewById(LayoutIds.button_show_total);
			button.setOnClickListener(settingToggleListener);
			showTotal = pmw_settings.isCacheEnabled(this);
			if (showTotal)
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_total_on, 0, 0);
			else
				button.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.ic_total_off, 0, 0);

			offlineText = getString(ResourceIds.text_offline);
			rowTextSize = pmw_settings.getSmallFontSize(this);
			baseTextSize = pmw_settings.getFontSize(this);
			normalColor = pmw_settings.getTitleColor(this);
			highlightColor = pmw_settings.getTitleHighlightColor(this);
			disabledColor = pmw_settings.getAlertColor(this);
			// sortMode is loaded from the same setting that onContextItemSelected writes back with
			// setIconStyle.
			sortMode = pmw_settings.getIconStyle(this);
			updateIntervalSeconds = pmw_settings.getIntervalMinutes(this);
			graphSeconds = pmw_settings.getRecordRefresh(this);
			stripeColor = pmw_settings.getStripeColor(this);
			gradientColor = pmw_settings.getBackgroundColor(this); 
			button = (Button) findViewById(LayoutIds.button_sort);
			// A value outside 0 to 6 leaves the button's label unchanged.
			switch(sortMode) {
				case 0:
					button.setText(ResourceIds.text_sort_load);
					break;
				case 1:
					button.setText(ResourceIds.text_sort_speed);
					break;
				case 2:
					button.setText(ResourceIds.text_sort_duration);
					break;
				case 3:
					button.setText(ResourceIds.text_sort_uptime);
					break;
				case 4:
					button.setText(ResourceIds.text_sort_memory);
					break;
				case 5:
					button.setText(ResourceIds.text_sort_name);
					break;
				case 6:
					button.setText(ResourceIds.text_sort_cpu);
					break;
			}
			
			showGraph = pmw_settings.getShowGraph(this);
			// The graph appears only when the recorder is registered and the setting is on.
			// Otherwise graphView is not assigned here, so updateGraph, updateGraphTitle and the
			// zoom items do nothing.
			if (pmw_recorder.isRegistered() && showGraph) {
				findViewById(LayoutIds.graph_layout).setVisibility(View.VISIBLE);
				graphView = (ccc71_multi_graph_view) findViewById(LayoutIds.graph_view);
				graphView.setVisibility(View.VISIBLE);
				registerForContextMenu(graphView); 
				graphView.setOnEvent(opacityListener);
				
				updateGraph(true);
			} 
			else
				findViewById(LayoutIds.graph_layout).setVisibility(View.GONE);
			
			showCpu = pmw_settings.getShowCpu(this);
			View view = findViewById(LayoutIds.cpu_freq_layout);
			if (showCpu) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(tweaksLaunchListener);
				registerForContextMenu(view);
				
				// A new CpuManager is built when none exists or while the static core count is
				// still 0; the count is then read from that static field.
				if (cpuManager == null || CpuManager.cpuCount == 0) {
					cpuManager = new CpuManager(this, true);
				}
				int cpuCount = CpuManager.cpuCount;
				ViewGroup cpuHolder = (ViewGroup) findViewById(LayoutIds.cpu_freq_holder);
				// Clearing first stops repeated resumes from stacking duplicate core rows.
				cpuHolder.removeAllViews();
				cpuViews = new TextView [cpuCount*2];

				for (int i = 0; i < cpuCount; i++) {
					LinearLayout l = new LinearLayout(this);
					// Both cells start with weight 1; updateLoadBars later replaces their weights
					// with a split that adds up to 100.
					l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					l.setPadding(2,2,2,2);
										
					TextView t = new TextView(this);
					t.setTextSize(baseTextSize - 6);
					t.setTextColor(Color.BLACK);
					// The frequency cell uses an opaque gradient with black text, and the
					// remainder cell uses a translucent gradient with white text.
					t.setBackgroundDrawable(ccc71.utils.Formatter.createGradient(gradientColor));
					t.setGravity(Gravity.CENTER);
					l.addView(t,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					
					TextView free = new TextView(this);
					free.setTextSize(baseTextSize - 6);
					free.setBackgroundDrawable(ccc71.utils.Formatter.createTranslucentGradient(gradientColor));
					free.setGravity(Gravity.CENTER);
					free.setTextColor(Color.WHITE);
					l.addView(free,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					
					cpuViews[2*i] = t;
					cpuViews[2*i + 1] = free;
					cpuHolder.addView(l);
				}

							
				TextView title = (TextView) findViewById(LayoutIds.cpu_freq_title);
				title.setTextSize(baseTextSize);
			} 
			else
				view.setVisibility(View.GONE);

			showCpuUsage = pmw_settings.getShowCpuUsage(this);
			view = findViewById(LayoutIds.cpu_usage_layout);
			if (showCpuUsage) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(tweaksLaunchListener);
				registerForContextMenu(view);
				
          		// In each bar section, bar0 (opaque) fills the used part and bar1 (translucent)
          		// the free part; every section builds its own pair of drawables.
          		GradientDrawable bar1 = ccc71.utils.Formatter.createTranslucentGradient(gradientColor);
        		GradientDrawable bar0 = ccc71.utils.Formatter.createGradient(gradientColor);
				
				cpuUsageView = (TextView) findViewById(LayoutIds.cpu_usage_used);
				cpuUsageView.setTextSize(baseTextSize - 6);
				cpuUsageView.setBackgroundDrawable(bar0);

				cpuFreeView = (TextView) findViewById(LayoutIds.cpu_usage_free);
				cpuFreeView.setTextSize(baseTextSize - 6);
				cpuFreeView.setBackgroundDrawable(bar1);
							
				TextView title = (TextView) findViewById(LayoutIds.cpu_usage_title);
				title.setTextSize(baseTextSize);
			} 
			else
				view.setVisibility(View.GONE);
			

			showRam = pmw_settings.getShowRam(this);
			view = findViewById(LayoutIds.ram_layout);
			if (showRam) {
				view.setVisibility(View.VISIBLE);
				// RAM taps use launch7Listener, data and SD taps use launch6Listener, and both CPU
				// sections use tweaksLaunchListener.
				view.setOnClickListener(launch7Listener);
				registerForContextMenu(view);
				
          		GradientDrawable bar1 = ccc71.utils.Formatter.createTranslucentGradient(gradientColor);
        		GradientDrawable bar0 = ccc71.utils.Formatter.createGradient(gradientColor);
				
				ramUsedView = (TextView) findViewById(LayoutIds.ram_used);
				ramFreeView = (TextView) findViewById(LayoutIds.ram_free);
				
				ramUsedView.setTextSize(baseTextSize - 6);
				ramUsedView.setBackgroundDrawable(bar0); 
							
				ramFreeView.setTextSize(baseTextSize - 6);
				ramFreeView.setBackgroundDrawable(bar1);
				
				TextView title = (TextView) findViewById(LayoutIds.ram_title);
				title.setTextSize(baseTextSize);
			} else
				view.setVisibility(View.GONE);

			showData = pmw_settings.getShowData(this);
			view = findViewById(LayoutIds.data_layout);
			if (showData) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(launch6Listener);
				registerForContextMenu(view);

          		GradientDrawable bar1 = ccc71.utils.Formatter.createTranslucentGradient(gradientColor);
        		GradientDrawable bar0 = ccc71.utils.Formatter.createGradient(gradientColor);
				
				dataUsedView = (TextView) findViewById(LayoutIds.data_used);
				dataFreeView = (TextView) findViewById(LayoutIds.data_free);
				dataUsedView.setTextSize(baseTextSize - 6);
				dataUsedView.setBackgroundDrawable(bar0);

				dataFreeView.setTextSize(baseTextSize - 6);
				dataFreeView.setBackgroundDrawable(bar1);
							
				TextView title = (TextView) findViewById(LayoutIds.data_title);
				title.setTextSize(baseTextSize);
			} 
			else
				view.setVisibility(View.GONE);
			
			showSdCard = pmw_settings.getShowSdCard(this);
			view = findViewById(LayoutIds.sd_layout);
			if (showSdCard) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(launch6Listener);
				registerForContextMenu(view);
				
          		GradientDrawable bar1 = ccc71.utils.Formatter.createTranslucentGradient(gradientColor);
        		GradientDrawable bar0 = ccc71.utils.Formatter.createGradient(gradientColor);
				
				sdUsedView = (TextView) findViewById(LayoutIds.sd_used);
				sdFreeView = (TextView) findViewById(LayoutIds.sd_free);
				sdUsedView.setTextSize(baseTextSize - 6);
				sdUsedView.setBackgroundDrawable(bar0);

				sdFreeView.setTextSize(baseTextSize - 6);
				sdFreeView.setBackgroundDrawable(bar1);
							
				TextView title = (TextView) findViewById(LayoutIds.sd_title);
				title.setTextSize(baseTextSize);
			} else
				view.setVisibility(View.GONE);
			
			// Fills the CPU bars at once instead of waiting for the first periodic update.
			updateLoadBars();
		}
		
		// Runs whether or not collapsingToggle is set.
		MonitorHandler.register(this);
	}

	/**
	 * Static so it can be called without a reference to the activity; it only redraws the graph
	 * and leaves the title untouched.
	 */
	public static void refreshAll() {
		if (instance != null) {
			instance.updateGraph(false);
		}
	}

	@Override
	protected final int getIconResource() {
		return DrawableIds.ic_monitor;
	}

	
	ccc71_multi_graph_view graphView = null;
	/**
	 * The graph is filtered with the same three flags as the table; for example, with showTotal
	 * on, false is passed as the third argument.
	 */
	public final void updateGraph(boolean updateTitle) {
		if (graphView != null) {
			graphView.setData(
					pmw_recorder.filterStates(getProcessList(this),showExcluded, !showTotal, showHidden),
					false, graphSeconds, updateIntervalSeconds,
					getResources().getString(ResourceIds.text_graph_unit), null);
			if (updateTitle)
				updateGraphTitle();
		}
	}

	public final void updateGraphTitle() {
		if (graphView != null) {
			TextView title = (TextView) findViewById(LayoutIds.graph_title);
			String info = getResources().getString(ResourceIds.text_graph_title);
			// Builds text of the form title, current label, then the scale text and tick text in
			// parentheses.
			title.setText(info + graphView.getCurrentLabel() + " ("
					+ getResources().getString(ResourceIds.text_graph_scale) + " "
					+ graphView.getTickText() + ")");
		}
	}

	/**
	 * Each bar is two cells whose layout weights add up to 100. For a core at 70 percent, the
	 * frequency cell gets weight 70 and shows the frequency, and the remainder gets 30 and shows
	 * "."; at 40 percent the frequency label moves to the wider remainder cell.
	 */
	final void updateLoadBars() {
		if (showCpu) {  
			if (cpuManager == null)
				cpuManager = new CpuManager();
			ArrayList<Integer> onlineCpus = cpuManager.listOnlineCpus();
			
			int cpuCount = cpuManager.detectCpuCount();
			
			for(int i = 0; i < cpuCount; i++) {
				//read cpu frequency
				int freq = cpuManager.readCurFreq(i);
				
				// getFreqPercent takes no core index and is called directly after readCurFreq(i),
				// so keep these two calls together and in this order.
				int freqPercent = cpuManager.getFreqPercent();

				TextView t = cpuViews[2*i];
				
				((ViewGroup) t.getParent()).setVisibility(View.VISIBLE);
				// An offline core collapses its frequency cell to weight 0 and gives the remainder
				// cell weight 100 with the offline text.
				if (onlineCpus.contains(i)) {
					t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, freqPercent));
					if (freqPercent > 50)
						t.setText(Formatter.formatFrequency(freq));
					else
						t.setText(".");

					t = cpuViews[2*i + 1];
					t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100-freqPercent));
					if (freqPercent <= 50)
						t.setText(Formatter.formatFrequency(freq));
					else
						t.setText(".");
				}
				else {
					t.setText(".");
					t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
					t = cpuViews[2*i+1];
					t.setText(offlineText);
					t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100));
				}
			}
		} 
		
		if (showCpuUsage) {
			if (cpuManager == null)
				cpuManager = new CpuManager();
			
			// The label goes in whichever cell is wider: at 8 percent the used cell (weight 8)
			// shows "." and the free cell (weight 92) shows "8%".
			int cpuUsage = cpuManager.readCpuUsage();
			
			final LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, cpuUsage);
			cpuUsageView.setLayoutParams(params0);
			if (cpuUsage > 10)
				cpuUsageView.setText(String.valueOf(cpuUsage) + "%");
			else
				cpuUsageView.setText(".");

			final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 100 - cpuUsage);
			cpuFreeView.setLayoutParams(params1);
			if (cpuUsage <= 10)
				cpuFreeView.setText(String.valueOf(cpuUsage) + "%");
			else
				cpuFreeView.setText(".");				
		}
	}

	/**
	 * With refreshGraph true it also redraws the RAM, data and SD bars and pushes the sort flag
	 * into the list; with false it only rebuilds the table. The time taken is logged at the end.
	 */
	final void updateProcessList(boolean refreshGraph) {
		// Skips all work once the activity is finishing, because callbacks can arrive after
		// finish.
		if (isFinishing())
			return;
		
		ProcessMonitor processList = getProcessList(this);
		Date d0 = new Date();

		if (refreshGraph) {
			if (showRam) {
				memoryMonitor = new MemoryMonitor(this);
				// Used weight is 100 minus the available percent: with 35 percent available, used
				// gets 65 and free gets 35, each labeled with its size.
				final LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 100 - memoryMonitor.getAvailablePercent());
				
				ramUsedView.setLayoutParams(params0);
				ramUsedView.setText(Formatter.formatSize(memoryMonitor.totalMemory - memoryMonitor.availableMemory));
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, memoryMonitor.getAvailablePercent());
				
				ramFreeView.setLayoutParams(params1);
				ramFreeView.setText(Formatter.formatSize(memoryMonitor.availableMemory));
			}
			if (showData) {
				// A new analyzer is made for each refresh. Data sizes go through formatSizeDecimal
				// and SD sizes through formatSize, each after casting the kilobyte counts to int.
				storageAnalyzer = new StorageAnalyzer();
				storageAnalyzer.refreshDataStats();
				final LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 100 - storageAnalyzer.getDataFreePercent());
				
				dataUsedView.setLayoutParams(params0);
				dataUsedView.setText(Formatter.formatSizeDecimal((int)(storageAnalyzer.dataTotalKb - storageAnalyzer.dataFreeKb)));
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, storageAnalyzer.getDataFreePercent());
				
				dataFreeView.setLayoutParams(params1);
				dataFreeView.setText(Formatter.formatSizeDecimal((int)storageAnalyzer.dataFreeKb));
			}
			if (showSdCard) {
				storageAnalyzer = new StorageAnalyzer();
				storageAnalyzer.refreshSdStats();

				final LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 100 - storageAnalyzer.getSdFreePercent());

				sdUsedView.setLayoutParams(params0);
				sdUsedView.setText(Formatter.formatSize((int)(storageAnalyzer.sdTotalKb - storageAnalyzer.sdFreeKb)));
				final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, storageAnalyzer.getSdFreePercent());

				sdFreeView.setLayoutParams(params1);
				sdFreeView.setText(Formatter.formatSize((int)storageAnalyzer.sdFreeKb));
				
			}
			
			// map the selected sort mode to the process list's sort flags
			switch(sortMode) {
				// Modes 0 and 6 share flag 1 and differ only in the value column; modes 2 and 3
				// also pass bootTime, which onResume creates.
				case 0:
				case 6:
				processList.setSortMode(1);
				break;
				case 1:
				processList.setSortMode(8);
				break;
				case 2:
				processList.setSortModeAndSource(32, bootTime);
				break;
				case 3:
				processList.setSortModeAndSource(16, bootTime);
				break;
				case 4:
				processList.setSortMode(64);
				break;
				case 5:
				processList.setSortMode(128);
				break;
			}
		}      

		// Returns before clearing anything when the current layout has no process table.
		TableLayout processTable = (TableLayout) findViewById(LayoutIds.process_table);
		if (processTable == null)
			return;
		// The table is rebuilt from scratch on every call rather than updated row by row.
		processTable.removeAllViews();

		int itemIndex = 0;
		try {
			for (ProcessInfo pi : processList) {
				boolean isExcluded = ProcessMonitor.isExcluded(pi.processName);
				boolean isSystem = ProcessMonitor.isSystemProcess(pi);
				boolean isHidden = pi.isKernel; 
				if ((isExcluded && !showExcluded) || (isHidden && !showHidden)) //skip these when configured to do so
					continue;
				// A system process that is neither kernel nor known is marked excluded in the list
				// and left out of the table when showTotal is on. A known system process that is
				// already excluded is also left out when showTotal is on. Kernel system processes
				// pass through unchanged.
				if (isSystem) {
					if (!isHidden) {
						if (!ProcessMonitor.isKnownApp(pi.processName)) {
							processList.excludeProcess(pi);
							if (showTotal)
								continue;
						}
						else if (isExcluded && showTotal)
							continue;
					}
				}
				else if (!isHidden && !ProcessMonitor.isKnownApp(pi.processName)) {
					// processMonitor is the same object as processList, since both come from
					// getProcessList.
					processMonitor.addKnownProcess(pi);
				}

				
				final TableRow row = new TableRow(this);
				
				final ImageView icon1 = new ImageView(this);
				if (pi.icon != null) {
					icon1.setImageDrawable(pi.icon);
				}
				else {
					if (pi.isKernel)
						icon1.setImageResource(DrawableIds.ic_hidden_on);
					else
						icon1.setImageResource(DrawableIds.ic_process);
				}
				icon1.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The process icon is 32 pixels wide and fills the row's height.
				TableRow.LayoutParams paramsIcon = new TableRow.LayoutParams(32, ViewGroup.LayoutParams.MATCH_PARENT);
				row.addView(icon1, paramsIcon);

				
				final TextView t1 = new TextView(this);
				if (pi.label != null)
					t1.setText(pi.label);
				else
					t1.setText(pi.processName);
				t1.setPadding(5, 2, 2, 5);
				t1.setTextSize(rowTextSize);
				// With graph coloring, the row takes its color from the count field of the
				// filtered state stored under its pid, and a pid with no entry keeps the default
				// color. filterStates runs again for every row.
				if (showGraph && pmw_recorder.isRegistered()) {
					if (pi.pid == ownPid) {
						t1.setTextColor(Color.WHITE);
					} else {
						ProcessSettings ps = (ProcessSettings) pmw_recorder
								.filterStates(processList, showExcluded,
										!showTotal, showHidden).get(pi.pid);
						if (ps != null)
							t1.setTextColor(ps.count);
					}
				} else { 
					// excluded and hidden entries are drawn with a dimmed color
					if (pi.isKernel) {
						// Subtracting 0x60000000 lowers the alpha byte by 0x60: for example,
						// 0xFF336699 becomes 0x9F336699, so the text is drawn more transparent.
						t1.setTextColor(disabledColor - 0x60000000);
					}
					else if (isSystem) { 
						if (isExcluded)
							t1.setTextColor(highlightColor - 0x60000000);
						else
							t1.setTextColor(highlightColor); 
					} else if (isExcluded) {
						t1.setTextColor(normalColor - 0x60000000);
					} else
						t1.setTextColor(normalColor);
				}
				row.addView(t1);

				final TextView t3 = new TextView(this);
				t3.setPadding(2, 2, 2, 2);
				t3.setTextSize(rowTextSize);
				t3.setGravity(Gravity.RIGHT);
				switch(sortMode) {
					case 1:
					// Mode 1 shows cpuTime divided by 1000 as seconds.
					t3.setText(Formatter.formatSeconds((float) pi.cpuTime / 1000));
					break;
					case 2:
					// For mode 2, 500 ms of cpuTime over 10,000 ms of uptime gives 10000*500/10000
					// = 500, which is passed to formatPercent. A zero uptime is shown as 0 instead
					// of dividing by zero.
					long upTime = bootTime.getKernelUptimeMs() - pi.startTime;
					if (upTime != 0) {
						int percent10 = (int)((10000L * pi.cpuTime) / upTime);
						t3.setText(Formatter.formatPercent((long) percent10));
					}
					else
						t3.setText(Formatter.formatPercent(0L));
					break;
					case 3:
					// Mode 3 shows the process age in whole seconds, measured from getUptimeMs
					// rather than the kernel uptime used by mode 2.
					long startTime = bootTime.getUptimeMs() - pi.startTime;
					t3.setText(Formatter.formatDurationSeconds(startTime/1000L));
					break;
					case 4:
					t3.setText(Formatter.formatSizeDecimal(pi.memory));
					break;
					case 5:
					break;
					case 6:
					// Mode 6 scales cpuTimeDelta by 10 and divides it by MonitorHandler's interval
					// in seconds.
					t3.setText(Formatter.formatPercent((long)(10.0f * pi.cpuTimeDelta / MonitorHandler.getIntervalSeconds())));
					break;
					default:
					// Mode 0, and any other unlisted value, shows cpuTimeDelta as seconds.
					t3.setText(Formatter.formatSeconds(pi.cpuTimeDelta / 1000.0f));
					break;
				}
				row.addView(t3);
				
				// itemIndex counts only rows actually added, so skipped processes do not break the
				// alternating stripes.
				if (itemIndex % 2 == 0) {
					row.setBackgroundColor(stripeColor); 
				}
				itemIndex++;

				// The options icon is added for non-kernel processes, or for any process when su
				// is available; its width is 16 plus rowTextSize, for example 32 at size 16.
				if (!pi.isKernel || ShellCommand.suAvailable) {
					ImageView iconi = new ImageView(this);
					if (isExcluded)
						iconi.setImageResource(DrawableIds.ic_process_excluded);
					else
						iconi.setImageResource(DrawableIds.ic_process_options);
					iconi.setScaleType(ImageView.ScaleType.FIT_CENTER);
					iconi.setOnClickListener(new ItemClickListener(this, pi)); 
					iconi.setOnLongClickListener(new ItemLongClickListener(this, pi));
					
					paramsIcon = new TableRow.LayoutParams((int) (16 + rowTextSize), ViewGroup.LayoutParams.MATCH_PARENT);
					row.addView(iconi, paramsIcon);
				}
				
				// The row's id carries the pid, so the one shared rowClickListener gets it from
				// the clicked view.
				row.setId(pi.pid);
				row.setOnClickListener(rowClickListener); 
				processTable.addView(row);
			}
		}
		catch(ConcurrentModificationException ex) {
			// the list changed while iterating; show what was listed so far
		}
		Log.i("process_monitor_widget", "Processes list updated in "
				+ String.valueOf(new Date().getTime() - d0.getTime())
				+ " milliseconds!"); 
	}

  /**
   * These listeners are created when the object is constructed, before onCreate, and each one
   * holds this activity.
   */
  View.OnClickListener rowClickListener = new ProcessClickListener(this);
  
  View.OnClickListener tweaksLaunchListener = new TweaksLaunchClickListener(this);
 
  View.OnClickListener launch7Listener = new TweaksLaunch7ClickListener(this);
  View.OnClickListener launch6Listener = new TweaksLaunch6ClickListener(this);

  View.OnClickListener killTaskListener = new KillTaskClickListener(this);

  View.OnClickListener contextMenuListener = new ContextMenuListener(this);

  View.OnClickListener settingToggleListener = new SettingToggleListener(this);

  View.OnClickListener monitorToggleListener = new MonitorToggleListener(this);

  View.OnClickListener optionToggleListener = new OptionToggleListener(this);

  View.OnClickListener logcatListener = new LogcatClickListener(this);

  View.OnClickListener tweaksListener = new TweaksClickListener(this);

  View.OnClickListener appsListener = new AppsClickListener(this);

  View.OnClickListener terminalListener = new TerminalClickListener(this);

  View.OnClickListener analyzerListener = new AnalyzerClickListener(this);

  ViewValueListener opacityListener = new OpacityChangeListener(this);
          
          
	@Override
	protected final int getNameResource() {
		return ResourceIds.text_monitor_name;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("process_monitor_widget", "pmw_monitor - onCreate");
		
		super.onCreate(savedInstanceState);
		
		if (isFinishing())
			return;

		if (pmw_service.isRunning(this) == false) {
			pmw_service.start(this);
		}

		Intent launchingIntent = this.getIntent();
		widgetId = launchingIntent.getIntExtra("ccc71.pmw.current_widget_id", widgetId);
		// Buttons are hidden when the intent asks for it or when the buttons setting is off.
		hideButtons = launchingIntent.getBooleanExtra("ccc71.pmw.hide_buttons", false) || !pmw_settings.isButtonsEnabled(this);
		
		// When no id came with the intent, it is taken only if exactly one widget is active; with
		// zero or several it stays -1.
		if (widgetId == -1) { 
			 ArrayList<Integer> ids = pmw_widget.getActiveWidgetIds();
			 if (ids.size() == 1)
				 widgetId = ids.get(0);
		}
		
		getProcessList(this).addSelfToExcluded(this);
		setContentView(LayoutIds.monitor);
	}

	@Override
	protected void onResume() {
		Log.w("process_monitor_widget", "pmw_monitor - onResume");

		super.onResume();
		
		// A new BootTime is made on each resume, and instance is set before setupButtons so that
		// refreshAll works as soon as the graph exists.
		bootTime = new BootTime();
		instance = this;
		setupButtons(true);
	}  
	
	
	@Override
	protected void onPause() {
		Log.w("process_monitor_widget", "pmw_monitor - onPause");

		super.onPause();
		
		Thread t = new BackgroundUpdateThread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
		graphView = null;
		instance = null;
		
		pmw_widget.updateWidgets(this);
	}
	

	@Override
	protected void onDestroy() {
		Log.w("process_monitor_widget", "pmw_monitor - onDestroy");
		
		super.onDestroy();
		
		memoryMonitor = null;
		storageAnalyzer = null;
		bootTime = null;
		cpuManager = null;
		this.cpuViews = null;
		cpuUsageView = null;
		cpuFreeView = null;
		ramUsedView = null;
		ramFreeView = null;
		dataUsedView = null;
		dataFreeView = null;
		sdUsedView = null;
		sdFreeView = null;
		graphView = null;
		
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.w("process_monitor_widget", "pmw_monitor - onConfigurationChanged");

		setContentView(LayoutIds.monitor);
		refreshInBackground(true);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Saves the zoom with setFontScale so it carries over. Callers check that graphView is
	 * non-null before calling.
	 */
	private void setGraphZoom(float factor) {
		graphView.setZoomFactor(factor); 
		pmw_settings.setFontScale(this, factor); 

		updateGraphTitle();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Graph items are handled only while a graph exists; otherwise the item falls through to
		// the sort checks.
		if (graphView != null) {  
			if (aItem.getItemId() == LayoutIds.menu_zoom_1) {
				setGraphZoom(1);
				return true;
			} else if (aItem.getItemId() == LayoutIds.menu_zoom_2) {
				setGraphZoom(2);
				return true;
			} else if (aItem.getItemId() == LayoutIds.menu_zoom_3) {
				setGraphZoom(3);
				return true;
			} else if (aItem.getItemId() == LayoutIds.menu_zoom_4) {
				setGraphZoom(4);
				return true;
			} else if (aItem.getItemId() == LayoutIds.menu_zoom_5) {
				setGraphZoom(5);
				return true;
			} else if (aItem.getItemId() == LayoutIds.menu_auto_max) {
				graphView.toggleAutoMax();
				return true;
			}
		}
		
		Button button = (Button) findViewById(LayoutIds.button_sort);
		
		// Each sort choice sets sortMode, relabels the button, saves the mode and rebuilds the
		// list with refreshGraph true so the new flag reaches the process list.
		if (aItem.getItemId() == LayoutIds.menu_sort_load) {
			sortMode = 0;
			button.setText(ResourceIds.text_sort_load);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_cpu) {
			sortMode = 6;
			button.setText(ResourceIds.text_sort_cpu);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_speed) {
			sortMode = 1;
			button.setText(ResourceIds.text_sort_speed);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_duration) {
			sortMode = 2;
			button.setText(ResourceIds.text_sort_duration);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_uptime) {
			sortMode = 3;
			button.setText(ResourceIds.text_sort_uptime);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_memory) {
			sortMode = 4;
			button.setText(ResourceIds.text_sort_memory);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		} else if (aItem.getItemId() == LayoutIds.menu_sort_name) {
			sortMode = 5;
			button.setText(ResourceIds.text_sort_name);
			pmw_settings.setIconStyle(this, sortMode);
			updateProcessList(true);
			return true;
		}
		
		return super.onContextItemSelected(aItem);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu depends on the view: the sort button gets the sort menu, the graph gets the
		// zoom menu, and any other registered view, such as a load bar, gets the monitor menu.
		if (v.getId() == LayoutIds.button_sort) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.sort_menu, menu);
		} else if (v.getId() == LayoutIds.graph_view) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.graph_menu, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.monitor_menu, menu);
		}
	}
	
}
