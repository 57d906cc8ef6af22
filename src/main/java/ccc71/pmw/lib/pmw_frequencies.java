/*
 * Shows, for each CPU, how long it spent at each frequency since a stored baseline, as per-CPU
 * histograms, a table, progress bars and a pie chart. startRefresh(true) sets up the readers and
 * layout and posts buildTable at once. Each run reposts itself one second later through
 * startRefresh(false) until cancelRefresh clears refreshTask. buildTable collects per-CPU
 * time-in-state lists into the static currentTimes and subtracts CpuManager's baseline lists from
 * them. It then lays out a header row, an "offline" total row and one row per frequency, each
 * followed by a progress bar, and finishes with a percentage column. TimedCount items carry each
 * row's color and time to the pie chart.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.BootTime;
import ccc71.utils.Formatter;
import ccc71.utils.TimedCount;
import ccc71.utils.ccc71_histogram_view;
import ccc71.utils.ccc71_piechartview;

import java.util.ArrayList;

public class pmw_frequencies extends pmw_activity {
	private CpuManager frequencyReader;
	private BootTime statsCollector;
	private int stripeColor;
	private float textSize;
	private final Handler refreshHandler = new Handler();
	private Runnable refreshTask = null;
	private String totalLabel = "offline"; 
	private String headerLabel = "frequencies"; 
	/**
	 * The first TimedCount, for the offline row, uses startColor; frequency rows add a fraction of
	 * colorStep scaled by their position.
	 */
	public static int startColor = 0xff5555ff;
	public static int colorStep = 0x888800;  
	/**
	 * Column ids: the name column is 32768, CPU i is 32769 + i and the percent column is 32767.
	 * Every cell in a column carries that column's id, so a click on any cell selects that column.
	 */
	public static int nameColumnId = 32768;
	public static int cpuColumnIdBase = 32769;
	public static int percentColumnId = 32767;
	/**
	 * In the code here the selected column only decides which header is drawn bold.
	 */
	int selectedId = nameColumnId;

	@Override
	protected final int getNameResource() {
		return R.string.text_frequencies;
	}

	@Override
	protected final int getIconResource() {
		return R.drawable.pm_widget_frequencies;
	}
	
	@Override
	protected final Intent createLaunchIntent() {
		Intent launch = new Intent();
		launch.setClassName(getPackageName(), getPackageName() + ".pmw_tweaks");
		// Opens the pmw_tweaks activity of this package with a tweak id extra of 4.
		launch.putExtra("ccc71.pmw.tweak_id", 4);
		return launch;
	}

	/**
	 * Holds the very list object that CpuManager.statsBaseline pointed to at class load. Changes
	 * made to that object show up here, but a later reassignment of the CpuManager field would
	 * not.
	 */
	final static ArrayList previousTimes = CpuManager.statsBaseline;
	/**
	 * Static, with one slot per CPU index; a slot is null while that CPU has never been read.
	 */
	final static ArrayList currentTimes = new ArrayList();
	
	static long previousTotalTime = 0;
	static long currentTotalTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing() == true)
			return;			
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		startRefresh(true);
	}

	@Override
	protected void onPause() {
		// The refresh loop is stopped before the activity pauses, so no table rebuild is posted
		// while it is in the background.
		cancelRefresh();
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The loop is restarted with force so that the layout is inflated again for the new
		// configuration.
		cancelRefresh();
		startRefresh(true);
	}	
	
	final void startRefresh(boolean force) {
		// The force path rebuilds the reader, labels, font size, stripe color and layout, and
		// rewires the close and reset buttons.
		if(force) {
			frequencyReader = new CpuManager(this, true);
			totalLabel = getString(R.string.text_offline);
			headerLabel = getString(R.string.text_frequency_header);
			// Table text is two units smaller than the configured font size; the CPU labels add
			// the two back.
			textSize = pmw_settings.getFontSize(this) - 2;
			statsCollector = new BootTime();
			stripeColor = pmw_settings.getStripeColor(this);
			setContentView(R.layout.activity_frequencies);
			((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				finish();
				}});
				((Button)findViewById(R.id.button_reset)).setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
						CpuManager.resetStats(pmw_frequencies.this);
						}});
		}
		else if (refreshTask == null) //return if we have really nothing to do
			return;
		
		// Synchronized on the handler, as cancelRefresh is, so assigning and removing refreshTask
		// cannot interleave. A forced start posts with no delay and a repost waits 1000 ms. If
		// cancelRefresh runs while a task is executing, buildTable still finishes, but
		// startRefresh(false) then finds refreshTask null and stops.
		synchronized (refreshHandler) {
			refreshHandler.postDelayed(refreshTask = new Runnable() {

				@Override
				public void run() {
					buildTable();
					startRefresh(false);
				}
				
			}, force?0:1000); 
		}		
	}

	private void cancelRefresh() {
		synchronized (refreshHandler) {
		    if (refreshTask != null) {
		    	refreshHandler.removeCallbacks(refreshTask);
		    }
		    refreshTask = null;
		}
	}		
	
	View.OnClickListener columnClickListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// A click on the column that is already selected does nothing, which avoids a needless
			// rebuild.
			if (selectedId == v.getId()) {
				return;
			}
			selectedId = v.getId();
			buildTable();
		}
		
	};
	
	final void buildTable() {
		ccc71_piechartview pieChart = (ccc71_piechartview)findViewById(R.id.pie_chart);
		ArrayList items = new ArrayList();
		
		// Elapsed uptime since the baseline is current minus baseline uptime; the offline column
		// is derived from it.
		currentTotalTime = statsCollector.getUptimeMs();
		previousTotalTime = CpuManager.statsBaselineUptime;
		int cpuCount = CpuManager.cpuCount;
		// A failed read keeps the earlier list for that CPU, or adds a null if the index is new.
		// currentTimes therefore grows to the largest CPU count seen and never shrinks.
		for (int i = 0; i < cpuCount; i++) {
			ArrayList cpuTimes = CpuManager.readTimeInState(i);
			if (cpuTimes != null) {
				if (currentTimes.size() > i)
					currentTimes.set(i, cpuTimes);
				else
					currentTimes.add(cpuTimes);
			}
			else if (currentTimes.size() <= i) {
				currentTimes.add(null);
			}
		}
		
		int cpusCount = currentTimes.size(); 
		if (cpusCount == 0) { //no data
			return;
		}

		ViewGroup cpuGrid = (ViewGroup)findViewById(R.id.cpu_graphs);
		cpuGrid.removeAllViews();

		for (int i = 0; i < cpusCount; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setPadding(5, 5, 5, 5);
			
			TextView tv = new TextView(this);
			// A single CPU is labelled just "CPU"; with several CPUs the labels are "CPU0", "CPU1"
			// and so on.
			tv.setText("CPU" + (cpusCount > 1?i:""));
			tv.setTextSize(textSize + 2);
			ll.addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			// CPUs with no data get no histogram row, and they are also skipped in every table
			// column below.
			if (currentTimes.get(i) != null) {
				ccc71_histogram_view hc = new ccc71_histogram_view(this);
				
				// The histogram gets the baseline list only when one exists for this CPU;
				// otherwise it gets null.
				if (previousTimes.size() > i && previousTimes.get(i) != null) {
					hc.setSingleTimes((ArrayList)currentTimes.get(i), (ArrayList)previousTimes.get(i));
				}
				else {
					hc.setSingleTimes((ArrayList)currentTimes.get(i), null);
				}
				ll.addView(hc, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
				cpuGrid.addView(ll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		
		TableLayout tl = (TableLayout)findViewById(R.id.frequency_table);
		tl.removeAllViews();
		
		tl.setColumnStretchable(0, true);

		TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(5,0,5,0);
		TableRow.LayoutParams nameParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		nameParams.setMargins(5,0,5,0);
		TableRow.LayoutParams layoutParamsPercent = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsPercent.setMargins(10,0,10,0);
		
		TableRow tr = new TableRow(this);
		
		//title row
		TextView tx = new TextView(this);
		tx.setText(headerLabel);
		if (selectedId == nameColumnId) {
			tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		else {
			tx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		tx.setGravity(Gravity.CENTER);
		tx.setTextSize(textSize);
		tx.setId(nameColumnId);
		tx.setOnClickListener(columnClickListener);
		tr.addView(tx, nameParams);
		
		for (int i = 0; i < cpusCount; i++) {
			if (currentTimes.get(i) != null) {
				tx = new TextView(this);
				tx.setText("CPU" + (cpusCount > 1?i:"")); 
				if (selectedId == cpuColumnIdBase + i) {
					tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
				else {
					tx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				tx.setGravity(Gravity.CENTER);
				tx.setTextSize(textSize);
				tx.setId(cpuColumnIdBase + i);
				tx.setOnClickListener(columnClickListener);
				tr.addView(tx, layoutParams1);
			}
		}
		
		tx = new TextView(this);
		tx.setText("%");
		if (selectedId == percentColumnId) {
			tx.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		else {
			tx.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		tx.setGravity(Gravity.CENTER);
		tx.setTextSize(textSize);
		tx.setId(percentColumnId);
		tx.setOnClickListener(columnClickListener);
		tr.addView(tx, layoutParams1);

		tl.addView(tr);

		View vw = new View(this);
        vw.setBackgroundResource(R.drawable.separator);
        tl.addView(vw, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 2));
		
		// Frequency rows are counted and labelled from CPU 0's list, and every other CPU is
		// indexed by the same positions.
		int frequencies = ((ArrayList)currentTimes.get(0)).size();
		TableRow trTotal = new TableRow(this);
	    tx = new TextView(this);
	    tx.setText(totalLabel);
	    tx.setGravity(Gravity.CENTER);
	    tx.setTextSize(textSize);
	    tx.setId(nameColumnId);
	    tx.setOnClickListener(columnClickListener);
	    trTotal.addView(tx, nameParams);
	    TimedCount tc = new TimedCount();
	    tc.count = startColor;
	    items.add(tc);
	    tx.setTextColor(tc.count);
	    long total = 0;

		for (int i = 0; i < cpusCount; i++) {
			if (currentTimes.get(i) != null) {
				// Offline time is elapsed uptime minus the time-in-state deltas, each taken from
				// entry [1] and multiplied by 10 to count as milliseconds. For example, 60000 ms
				// elapsed and deltas summing to 5000 give 60000 - 50000 = 10000 ms offline. A
				// negative result is clamped to 0.
				long totalCpu = currentTotalTime - previousTotalTime;
				for (int freq = 0; freq < frequencies; freq++) {
					if (previousTimes.size() > i && previousTimes.get(i) != null) {
						totalCpu -= (((long[])((ArrayList)currentTimes.get(i)).get(freq))[1] - ((long[])((ArrayList)previousTimes.get(i)).get(freq))[1]) * 10;			
					}
					else {
						totalCpu -= (((long[])((ArrayList)currentTimes.get(i)).get(freq))[1]) * 10;
					}
				}
				if (totalCpu < 0)
					totalCpu = 0;
				tx = new TextView(this);
				tx.setText(Formatter.formatMillis(totalCpu));
				tx.setGravity(Gravity.RIGHT);
				tx.setId(cpuColumnIdBase + i);
				tx.setOnClickListener(columnClickListener);
				tx.setTextSize(textSize);
				// Each cell gets its own params with 10-pixel side margins.
				layoutParams1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(10,0,10,0);
				trTotal.addView(tx, layoutParams1);
				// The offline item adds up the offline time of every CPU, and total collects all
				// times shown so that percentages can be computed later.
				tc.time += totalCpu;
				total += totalCpu;
			}
		}
		
		tl.addView(trTotal);
				
		ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// Its maximum of 1000 matches the per-mille value computed below; its height is 4 dp,
		// converted to pixels with the display density.
		pb.setMax(1000);
		float density = getResources().getDisplayMetrics().density;
		tl.addView(pb, new LayoutParams(LayoutParams.FILL_PARENT, (int)(4 * density)));
		
		for (int freq = 0; freq < frequencies; freq++) {
			ArrayList frequenciesArray = ((ArrayList)currentTimes.get(0)); 
			TableRow tr1 = new TableRow(this);
			// Even-numbered frequency rows get the stripe background.
			if (freq % 2 == 0) {
				tr1.setBackgroundColor(stripeColor);
			}
			tx = new TextView(this);
			// Entry [0] holds the frequency value and entry [1] holds the time counter.
			tx.setText(Formatter.formatFrequency((int)((long[])frequenciesArray.get(freq))[0]));
			tx.setGravity(Gravity.CENTER);
		    tx.setTextSize(textSize);
		    tx.setId(nameColumnId);
		    tx.setOnClickListener(columnClickListener);
		    tr1.addView(tx, nameParams);
		    tc = new TimedCount();
		    // Integer arithmetic; for example, with 4 frequencies the row at index 1 gets
		    // startColor + 2 * colorStep / 4.
		    tc.count = startColor + (freq + 1) * colorStep / frequencies;
		    items.add(tc);
		    tx.setTextColor(tc.count);
			for (int i = 0; i < cpusCount; i++) {
				ArrayList cpuTimes = ((ArrayList)currentTimes.get(i));
				if (cpuTimes == null)
					continue;
				// With a baseline, the time is the counter delta times 10, clamped at 0 if the
				// counter fell below the baseline. Without one, the raw counter times 10 is used.
				if (previousTimes.size() > i && previousTimes.get(i) != null) {
					ArrayList oldTimes = ((ArrayList)previousTimes.get(i));
					tx = new TextView(this);
					long time = (((long[])cpuTimes.get(freq))[1] - ((long[])oldTimes.get(freq))[1]) * 10;
					if (time < 0)
						time = 0;
					tx.setText(Formatter.formatMillis(time));
					tc.time += time;
					total += time;
				}
				else {
					tx = new TextView(this);
					long time = ((long[])cpuTimes.get(freq))[1] * 10;
					tx.setText(Formatter.formatMillis(time));
					tc.time += time;
					total += time;
				}
				tx.setGravity(Gravity.RIGHT);
			    tx.setTextSize(textSize);
			    tx.setId(cpuColumnIdBase + i);
			    tx.setOnClickListener(columnClickListener);
			    layoutParams1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(10,0,10,0);			    
			    tr1.addView(tx, layoutParams1);
			}
			tl.addView(tr1);
			pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			pb.setMax(1000);
			tl.addView(pb, new LayoutParams(LayoutParams.FILL_PARENT, (int)(4 * density)));
		}

		// each data row sits at an even index, followed by its progress bar
		int size = items.size();
		// items[0] (the offline row) is the child at index 2, and items[k] is the child at index
		// 2k + 2; its progress bar is the next child.
		for (int i = 1; i < 1 + size;i++) {
			if (tl.getChildAt(i * 2) instanceof TableRow) {
				TableRow tr1 = (TableRow)tl.getChildAt(i * 2);
				// p is in per mille: a time of 250 out of a total of 1000 gives p = 250, shown as
				// 25 percent after integer division by 10, and used directly as the bar's
				// progress.
				int p = (int)(1000 * ((TimedCount)items.get(i - 1)).time / total);
				TextView tx1 = new TextView(this);
				tx1.setText(Formatter.formatPercentPlain(p / 10));
				tx1.setGravity(Gravity.CENTER);
				tx1.setTextSize(textSize);
				tx1.setId(percentColumnId);
				tx1.setOnClickListener(columnClickListener);
				layoutParams1.setMargins(5,0,5,0);
			    tr1.addView(tx1, layoutParamsPercent);
			    ProgressBar ps = (ProgressBar)tl.getChildAt(i * 2 + 1);
			    ps.setProgress(p);
			}
		}
		
		// The pie chart gets the same items whose colors tint the row labels and whose times fill
		// the table.
		pieChart.setData(items, false);
	}
}
