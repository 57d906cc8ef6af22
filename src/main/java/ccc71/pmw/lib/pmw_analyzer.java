/*
 * Shows a loaded process recording as a CPU graph, a memory graph, a state graph and an optional
 * battery graph, and lets the user step between recording files, hide processes, zoom and crop.
 * onCreate either sends the user to the recording list or starts AnalyzerLoadTask. refreshGraphs
 * looks up the graph views, fills them from the shared pmw_recorder field and calls reloadData,
 * which starts AnalyzerUpdateTask. Menu handlers replace or change the recorder, then redraw
 * through refreshGraphs or by resetting the graphs directly. primaryGraph stays null until
 * refreshGraphs runs, and onContextItemSelected checks for that.
 */
package ccc71.pmw.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ccc71.pmw.process.ProcessSettings;
import ccc71.utils.Formatter;
import ccc71.utils.SettingCache;
import ccc71.utils.ViewValueListener;
import ccc71.utils.android.PlatformCompat;
import ccc71.utils.ccc71_batterygraphview;
import ccc71.utils.ccc71_multi_graph_view;
import ccc71.utils.ccc71_state_graph_view;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class pmw_analyzer extends pmw_activity {
	float zoomLevel;
	float hideLevel;
	/**
	 * Recording length from recorder.getRecordingLength(); it is recomputed after each load or
	 * crop and passed to every graph's setData.
	 */
	int timeSpan;
	int processCount;
	int refreshCount;
	int graphMode;
	/**
	 * Set false by reloadData and set true only by markLoadFinished.
	 */
	boolean loadFinished;
	TextView statusLabel;
	ccc71_multi_graph_view primaryGraph = null;
	ccc71_multi_graph_view secondaryGraph = null;
	ccc71_state_graph_view stateGraph = null;
	ccc71_batterygraphview batteryGraph = null;
	pmw_recorder recorder = new pmw_recorder();
	/**
	 * Reset to -1 by refreshGraphs and at the start of each context action; the show-all and
	 * toggle-hide actions set it to 0.
	 */
	int pendingAction = -1;
	/**
	 * Id of the non-graph view whose context menu was opened last; mHideProcess adds this id to
	 * hiddenProcesses.
	 */
	private int contextViewId = -1;
	int pendingId = -1;
	boolean showHidden = false;
	boolean graphsOnly = false;
	String recordingName;
	/**
	 * Boxed view ids of hidden processes, handed to both multi graphs through setHiddenProcesses;
	 * cleared by show-all and on destroy.
	 */
	ArrayList hiddenProcesses = new ArrayList();
	/**
	 * System samples from the recorder; the battery graph takes its data from one entry of this
	 * map.
	 */
	HashMap sampleMap = null;
	String cpuTitle;
	String memTitle;
	String widgetTitle;
	String lastTitle;

	@Override
	protected final int getNameResource()
	{
		return StringIds.analyzerTitle;
	};

	@Override
	protected final int getIconResource()
	{
		return StyleIds.analyzerStyle;
	};

	private final Handler handler = new Handler();
	private Runnable pendingRunnable = null;
	File recordingDir = null;
	/**
	 * Back the previous/next navigation; recordingName is matched against these names with
	 * endsWith because it holds a full path built as directory + "/" + file name.
	 */
	String[] recordingFiles = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stops early when the activity is already finishing, so no layout or load task is set up.
		if (isFinishing()) {
			return;
		}
		
		//get intent
		final Intent intent = getIntent();
		
		recordingName = intent.getStringExtra("ccc71.pmw.recording");
		
		// Without a recording name, live data is shown only when the recorder is registered and
		// SettingCache.isEnabled is false; otherwise the recording list opens in place of this
		// activity.
		if (recordingName == null && (!pmw_recorder.isRegistered() || 
			SettingCache.isEnabled(this))) {
			Intent service = new Intent();
			service.setClassName(getPackageName(), getPackageName()+".pmw_analyzer_list");
			startActivity(service);
			finish();
			return;
		}
		
		// The hide threshold starts at the sample interval setting; the toggle-hide context action
		// switches between 0 and this same value.
		hideLevel = pmw_settings.getSampleInterval(this);
				
		//set view
		setContentView(LayoutIds.analyzer);
		
		// Runs after setContentView, so the layout is in place before the load task starts.
		AnalyzerLoadTask ald = new AnalyzerLoadTask(this, intent);
		ald.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Battery data arrives as parallel int arrays; an update needs the first four, while the
		// screen array may be null and is passed on as is.
		int[] level = intent.getIntArrayExtra("level");
		int[] current = intent.getIntArrayExtra("current");
		int[] temperature = intent.getIntArrayExtra("temp");
		int[] powered = intent.getIntArrayExtra("plugged");
		int[] screenOn = intent.getIntArrayExtra("screen");
		if (level != null && current != null
				&& temperature != null && powered != null) {
			recorder.setBatteryData(level, current, temperature, powered, screenOn);
			refreshGraphs();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops any queued runnable so it does not run while paused; pendingRunnable is cleared
		// either way.
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}
		pendingRunnable = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the loaded data, replacing the recorder with a fresh empty one rather than setting
		// it to null.
		hiddenProcesses.clear();
		sampleMap = null;
		recorder = new pmw_recorder();
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged (Configuration configuration) {
		Log.w("process_monitor_widget", "pmw_analyzer - onConfigurationChanged");
		// Redraws from the recorder already loaded, without reading the recording again, before
		// handing on to the superclass.
		refreshGraphs();
		super.onConfigurationChanged(configuration);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.analyzerOptions, menu);
		// With files and a shown file, Previous is removed on the first file and Next on the last.
		// Next is also removed when the shown file is second-to-last and the last file is the one
		// the registered recorder is writing (its start name plus .txt): with files a, b, live.txt
		// and b shown, Next disappears. For live data only Next is removed; with no files all
		// three navigation items go.
		if (recordingFiles != null && recordingFiles.length != 0) {
			if (recordingName != null) {
				if (recordingName.endsWith(recordingFiles[0])) {
					menu.removeItem(ViewIds.mPrevious);
				}
				if (recordingName.endsWith(recordingFiles[recordingFiles.length - 1])) {
					menu.removeItem(ViewIds.mNext);
				}
				// the next file would be the one still being recorded
				if (!pmw_recorder.isRegistered() || recordingFiles.length <= 1
						|| !recordingName.endsWith(recordingFiles[recordingFiles.length - 2])
						|| !recordingFiles[recordingFiles.length - 1].endsWith(pmw_recorder.getStartName() + ".txt")) {
					// If any of these holds, the next file is a finished recording, so Next stays.
					return true;
				}
			}
			menu.removeItem(ViewIds.mNext);
		} else {
			menu.removeItem(ViewIds.mNext);
			menu.removeItem(ViewIds.mPrevious);
			menu.removeItem(ViewIds.mRecordingList);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a file list, every item, including ones the superclass would handle, is reported
		// as not handled.
		if (recordingFiles == null)
			return false;

		int length = recordingFiles.length;
		if (item.getItemId() == ViewIds.mReload) {
			// Reload discards the recorder and reads the shown file again, or the live state when
			// no file is named.
			recorder = new pmw_recorder();
			if (recordingName != null)
				recorder.loadRecording(this, recordingName);
			else
				recorder.loadState(this);
			refreshGraphs();
			// Rebuilds the options menu so Previous and Next match the newly shown file.
			PlatformCompat.getInstance().refreshOptionsMenu(this);
		}
		else if (item.getItemId() == ViewIds.mPrevious) {
			if (recordingName != null) {
				// Finds the shown file's index by suffix; at index 0 nothing happens, and if the
				// earlier file is the one still being recorded the loop just goes on and nothing
				// loads.
				for (int i = 0; i < length; i++) {
					if (recordingName.endsWith(recordingFiles[i])) {
						if (i <= 0)
							break;
						// the file still being recorded is skipped
						if (!recordingFiles[i - 1].equals(pmw_recorder.getStartName() + ".txt")) {
							recorder = new pmw_recorder();
							recordingName = recordingDir.getAbsolutePath() + "/" + recordingFiles[i - 1];
							recorder.loadRecording(this, recordingName);
							refreshGraphs();
							PlatformCompat.getInstance().refreshOptionsMenu(this);
							break;
						}
					}
				}
			} else if (length != 0) {
				// From live data, Previous opens the newest file, or the one before it when the
				// newest is still being recorded; a lone file that is being recorded loads
				// nothing.
				if (recordingFiles[length - 1].equals(pmw_recorder.getStartName() + ".txt")) {
					if (length > 1) {
						recorder = new pmw_recorder();
						recordingName = recordingDir.getAbsolutePath() + "/" + recordingFiles[length - 2];
						recorder.loadRecording(this, recordingName);
						refreshGraphs();
						PlatformCompat.getInstance().refreshOptionsMenu(this);
					}
				} else {
					recorder = new pmw_recorder();
					recordingName = recordingDir.getAbsolutePath() + "/" + recordingFiles[length - 1];
					recorder.loadRecording(this, recordingName);
					refreshGraphs();
					PlatformCompat.getInstance().refreshOptionsMenu(this);
				}
			}
		}
		else if (item.getItemId() == ViewIds.mNext) {
			if (recordingName != null) {
				// Mirrors Previous: loads index i + 1 unless the shown file is last or the next
				// one is still being recorded.
				for (int i = 0; i < length; i++) {
					if (recordingName.endsWith(recordingFiles[i])) {
						if (i >= length - 1)
							break;
						// the file still being recorded is skipped
						if (!recordingFiles[i + 1].equals(pmw_recorder.getStartName() + ".txt")) {
							recorder = new pmw_recorder();
							recordingName = recordingDir.getAbsolutePath() + "/" + recordingFiles[i + 1];
							recorder.loadRecording(this, recordingName);
							refreshGraphs();
							PlatformCompat.getInstance().refreshOptionsMenu(this);
							break;
						}
					}
				}
			} else if (length != 0) {
				// From live data, Next jumps to the first file in the list.
				recorder = new pmw_recorder();
				recordingName = recordingDir.getAbsolutePath() + "/" + recordingFiles[0];
				recorder.loadRecording(this, recordingName);
				refreshGraphs();
				PlatformCompat.getInstance().refreshOptionsMenu(this);
			}
		}
		else if (item.getItemId() == ViewIds.mRecordingList) {
			// Opens the recording list and closes this activity.
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName()+".pmw_analyzer_list");
			startActivity(intent);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	View.OnClickListener graphClickListener = new BatteryViewClickListener(this);
	
	View.OnClickListener menuClickListener = new ProcessRowClickListener(this);

	View.OnClickListener itemClickListener = new ResetClickListener(this);

	ViewValueListener graphEventListener = new ZoomListener(this);
	
	/**
	 * Starts an AnalyzerUpdateTask with two new empty lists after marking loading unfinished and
	 * resetting refreshCount to 1; every filter, hide-level, crop or reload change goes through
	 * here.
	 */
	void reloadData() {
		//filter
		ArrayList ignore = new ArrayList();
		ArrayList results = new ArrayList();

		loadFinished = false;
		refreshCount = 1;
		
		AnalyzerUpdateTask auj = new AnalyzerUpdateTask(this, ignore, results);
		auj.execute();
	}

	public void refreshGraphs()
	{
		ArrayList toKill;

		HashMap states = recorder.getStates();
		if (states != null)
		{
			toKill = new ArrayList();

			Iterator it = states.values().iterator();
			while (it.hasNext()) {
				ProcessSettings ps = (ProcessSettings)it.next();
				// Entries with order 0 and a positive mode are removed under the key equal to
				// their mode. The keys are gathered first because removing from the map while
				// iterating its values would throw ConcurrentModificationException.
				if ((ps.order == 0) && (ps.mode > 0)) {
					toKill.add(Integer.valueOf(ps.mode));
				}
			}
			for (int i = 0; i < toKill.size(); i++) {
				states.remove(toKill.get(i));
			}
		}

		//get primary graph
		primaryGraph = (ccc71_multi_graph_view)findViewById(ViewIds.primaryGraph);

		//get secondary graph
		secondaryGraph = (ccc71_multi_graph_view)findViewById(ViewIds.secondaryGraph);
		// Only the secondary graph turns its time axis off.
		secondaryGraph.setShowTime(false);

		//get state graph
		stateGraph = (ccc71_state_graph_view)findViewById(ViewIds.stateGraph);

		//add event listeners
		registerForContextMenu(primaryGraph);
		// Each graph gets a context menu and the shared ZoomListener.
		primaryGraph.setOnEvent(graphEventListener );
		registerForContextMenu(secondaryGraph);
		secondaryGraph.setOnEvent(graphEventListener);
		registerForContextMenu(stateGraph);
		stateGraph.setOnEvent(graphEventListener);

		//get time
		timeSpan = recorder.getRecordingLength();

		pendingAction = -1;

		//filter data
		reloadData();

		//primary graph
		primaryGraph.clampScrollOffset(0.0F);
		primaryGraph.setData(recorder.getStates(), false, recorder.getRefreshRate(), timeSpan, cpuTitle, recorder.getStartTime());
		primaryGraph.setZoomFactor(pmw_settings.getFontScale(this));
		primaryGraph.setAutoMax(pmw_settings.getAutoMax(this));
		primaryGraph.setHideLevel(hideLevel);

		//secondary graph
		secondaryGraph.clampScrollOffset(0.0F);
		secondaryGraph.setData(recorder.getStates(), false, recorder.getRefreshRate(), timeSpan, memTitle, recorder.getStartTime());
		// Only the secondary graph recalculates its scale here.
		secondaryGraph.recalcScale();
		secondaryGraph.setZoomFactor(pmw_settings.getFontScale(this));
		secondaryGraph.setAutoMax(pmw_settings.getAutoMax(this));

		//state graph
		stateGraph.setStateData(recorder.getAuxStates(), recorder.getRefreshRate(), timeSpan);
		stateGraph.updateScale();
		stateGraph.scrollTo(0.0F);
		stateGraph.setZoomFactor(pmw_settings.getFontScale(this));

		//batterygraphs
		sampleMap = recorder.getSystemStates();
		// The battery graph is set up only when the recorder has system samples; otherwise
		// batteryGraph keeps its earlier value, which may be null.
		if (sampleMap.size() != 0)
		{
			batteryGraph = (ccc71_batterygraphview) findViewById(ViewIds.batteryGraph);
			batteryGraph.setVisibility(View.VISIBLE);
			batteryGraph.setData((ProcessSettings) sampleMap.get(Integer.valueOf(-256)), recorder.getRefreshRate(), timeSpan, "% available", recorder.getStartTime());
			batteryGraph.updateScale();
			batteryGraph.setZoomFactor(pmw_settings.getFontScale(this));
			batteryGraph.clampScroll(0.0F);
			batteryGraph.setOnEvent(graphEventListener);
			batteryGraph.setOnClickListener(graphClickListener);
			registerForContextMenu(batteryGraph);
			// Outside graphs-only mode, a tap on the memory graph goes to the same listener as the
			// battery graph.
			if (!graphsOnly)
				secondaryGraph.setOnClickListener(graphClickListener);
			// The memory graph takes the space when it is not gone. The battery graph stays
			// visible in graphs-only mode, without full data, or when the memory graph is
			// already gone.
			if (graphsOnly && recorder.hasFullData()) {
				secondaryGraph.setVisibility(View.VISIBLE);
			} else if (recorder.hasFullData() && secondaryGraph.getVisibility() != View.GONE) {
				batteryGraph.setVisibility(View.GONE);
			}
		} else if (recorder.hasFullData()) {
			secondaryGraph.setVisibility(View.VISIBLE);
		}
		
		// Without full data the memory graph is hidden in every case, overriding the choices
		// above.
		if (!recorder.hasFullData())
			secondaryGraph.setVisibility(View.GONE);
		
		updateTitle();
	}

	/**
	 * Static setter for loadFinished, the only place in this class that sets it true.
	 */
	static void markLoadFinished(pmw_analyzer analyzer) {
		analyzer.loadFinished = true;
	}

	/**
	 * Needs primaryGraph set by refreshGraphs; the title joins the current label, the scale tick
	 * text and the seconds per sample formatted as a duration.
	 */
	public void updateTitle()
	{
		TextView tv = (TextView)findViewById(ViewIds.graphTitle);
		tv.setText(getResources().getString(StringIds.displayingLabel) + 
				primaryGraph.getCurrentLabel() + " (" + getResources().getString(StringIds.scaleLabel) + " " + primaryGraph.getTickText() + ") - " +
				getResources().getString(StringIds.durationLabel) + Formatter.formatDurationSeconds((long) primaryGraph.getSecondsPerSample())
				);
	}

	/**
	 * Static entry that clears the hide threshold and filters again.
	 */
	static void resetHideLevel(pmw_analyzer analyzer) {
		analyzer.applyHideLevel(0.0F);
	}

	/**
	 * Only the primary graph gets the threshold; the field keeps it for the next refreshGraphs and
	 * for the toggle action, and reloadData filters again.
	 */
	final void applyHideLevel(float level) {
		primaryGraph.setHideLevel(level);
		hideLevel = level;
		reloadData();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The graphs are unset until refreshGraphs has run, so every action goes to the superclass
		// then.
		if ((primaryGraph == null))
			return super.onContextItemSelected(item);

		pendingAction = -1;
		if (item.getItemId() == ViewIds.mSaveSelection) {
			// The selected range is read before clearData; shiftStart trims the recorder to it,
			// and timeSpan is recomputed before the graphs get the shortened data.
			int first = primaryGraph.getFirstIndex();
			int last = primaryGraph.getLastIndex();

			//refresh graph
			primaryGraph.clearData();
			primaryGraph.invalidate();
			secondaryGraph.clearData();
			secondaryGraph.invalidate();


			//fork
			recorder.shiftStart(first, last);

			//reload graph
			timeSpan = recorder.getRecordingLength();

			reloadData();

			primaryGraph.setData(recorder.getStates(), false, recorder.getRefreshRate(), timeSpan, cpuTitle, recorder.getStartTime());
			secondaryGraph.setData(recorder.getStates(), false, recorder.getRefreshRate(), timeSpan, memTitle, recorder.getStartTime());

			//reset zoom
			pmw_settings.setFontScale(this, 1f);
			primaryGraph.setZoomFactor(1f);
			primaryGraph.setAutoMax(pmw_settings.getAutoMax(this));
			primaryGraph.setHideLevel(hideLevel);
			primaryGraph.recalcScale();

			secondaryGraph.setZoomFactor(1f);
			secondaryGraph.setAutoMax(pmw_settings.getAutoMax(this));
			secondaryGraph.recalcScale();

			sampleMap = recorder.getSystemStates();
			// As in refreshGraphs, the battery graph is refreshed only when system samples exist.
			if (sampleMap.size() != 0)
			{
				batteryGraph = (ccc71_batterygraphview) findViewById(ViewIds.batteryGraph);
				batteryGraph.setData((ProcessSettings) sampleMap.get(Integer.valueOf(-256)), recorder.getRefreshRate(), timeSpan, "% available", recorder.getStartTime());
				batteryGraph.setZoomFactor(1f);
				batteryGraph.updateScale();
			}

			stateGraph.setStateData(recorder.getAuxStates(), recorder.getRefreshRate(), timeSpan);
			stateGraph.setZoomFactor(1f);
			stateGraph.updateScale();
			updateTitle();
		}
		else if (item.getItemId() == ViewIds.mShowHidden)
		{
			// Flips whether hidden processes are shown, then filters again.
			showHidden = !showHidden;
			reloadData();
		}
		else if (item.getItemId() == ViewIds.mShowBatteryGraph)
		{
			if (batteryGraph != null)
				batteryGraph.setVisibility(View.VISIBLE);
			secondaryGraph.setVisibility(View.GONE);
		}
		else if (item.getItemId() == ViewIds.mShowMemReport)
		{
			if (batteryGraph != null)
				batteryGraph.setVisibility(View.GONE);
			secondaryGraph.setVisibility(View.VISIBLE);
		}
		else if (item.getItemId() == ViewIds.mHideProcess)
		{
			// Hides the process whose row opened the menu; the list accepts the same id again if
			// it is chosen twice.
			hiddenProcesses.add(Integer.valueOf(contextViewId));
			primaryGraph.setHiddenProcesses(hiddenProcesses);
			secondaryGraph.setHiddenProcesses(hiddenProcesses);
			reloadData();
		}
		else if (item.getItemId() == ViewIds.mShowAllProcesses)
		{
			// Shows every process again by emptying the hidden list in both graphs.
			pendingAction = 0;
			statusLabel = null;
			hiddenProcesses.clear();
			primaryGraph.setHiddenProcesses(hiddenProcesses);
			secondaryGraph.setHiddenProcesses(hiddenProcesses);
			reloadData();
		}
		else if (item.getItemId() == ViewIds.mHide0_001) {
			// Fixed thresholds from 0.001 to 20 all go through applyHideLevel.
			applyHideLevel(0.001f);
		}
		else if (item.getItemId() == ViewIds.mHide0_005) {
			applyHideLevel(0.005f);
		}
		else if (item.getItemId() == ViewIds.mHide0_01) {
			applyHideLevel(0.01f);
		}
		else if (item.getItemId() == ViewIds.mHide0_05) {
			applyHideLevel(0.05f);
		}
		else if (item.getItemId() == ViewIds.mHide0_1) {
			applyHideLevel(0.1f);
		}
		else if (item.getItemId() == ViewIds.mHide0_5) {
			applyHideLevel(0.5f);
		}
		else if (item.getItemId() == ViewIds.mHide1) {
			applyHideLevel(1f);
		}
		else if (item.getItemId() == ViewIds.mHide5) {
			applyHideLevel(5f);
		}
		else if (item.getItemId() == ViewIds.mHide10) {
			applyHideLevel(10f);
		}
		else if (item.getItemId() == ViewIds.mHide20) {
			applyHideLevel(20f);
		}
		else if (item.getItemId() == ViewIds.mToggleHideLevel) {
			pendingAction = 0;
			statusLabel = null;
			// A nonzero threshold becomes 0, and 0 becomes the sample-interval setting.
			if (hideLevel != 0)
				applyHideLevel(0);
			else
				applyHideLevel(pmw_settings.getSampleInterval(this));
		}
		else if (item.getItemId() == ViewIds.mAutoMax)
		{
			// The primary graph's new state is saved; the secondary graph toggles on its own, so
			// the two match only if they started equal.
			pmw_settings.setAutoMax(this, primaryGraph.toggleAutoMax());
			secondaryGraph.toggleAutoMax();
		}
		else if (item.getItemId() == ViewIds.mZoom1)
		{
			// The title is rebuilt after zooming because it shows the primary graph's tick text
			// and seconds per sample.
			applyZoom(1.0f);

			updateTitle();
		}
		else if (item.getItemId() == ViewIds.mZoom2)
		{
			applyZoom(2f);

			updateTitle();
		}
		else if (item.getItemId() == ViewIds.mZoom3)
		{
			applyZoom(3f);

			updateTitle();
		}
		else if (item.getItemId() == ViewIds.mZoom4)
		{
			applyZoom(4f);

			updateTitle();
		}
		else if (item.getItemId() == ViewIds.mZoom5)
		{
			applyZoom(5f);

			updateTitle();
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Zoom goes to both multi graphs and, if one exists, the battery graph, and is saved as the
	 * font scale; the state graph keeps its zoom.
	 */
	private void applyZoom(float zoomLevel) {
		primaryGraph.setZoomFactor(zoomLevel);
		secondaryGraph.setZoomFactor(zoomLevel);
		if (batteryGraph != null) {
			batteryGraph.setZoomFactor(zoomLevel);
		}
		pmw_settings.setFontScale(this, zoomLevel);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The graph views share one menu; any other view is treated as a process row.
		if ((v.getId() == ViewIds.primaryGraph) || (v.getId() == ViewIds.stateGraph) || (v.getId() == ViewIds.batteryGraph) || (v.getId() == ViewIds.secondaryGraph))
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.graphContext, menu);

			// The first item is forced visible whatever its menu definition says.
			MenuItem item = menu.getItem(0);
			item.setVisible(true);
			
			// Outside graphs-only mode a graph does not offer switching to itself, and the other
			// graphs offer only whichever of battery and memory is not shown.
			if (!graphsOnly) {
				if (v.getId() == ViewIds.batteryGraph)
					menu.removeItem(ViewIds.mShowBatteryGraph);
				else if (v.getId() == ViewIds.secondaryGraph)
					menu.removeItem(ViewIds.mShowMemReport);
				else {
					if (batteryGraph == null || batteryGraph.isShown())
						menu.removeItem(ViewIds.mShowBatteryGraph);
					if (secondaryGraph.isShown())
						menu.removeItem(ViewIds.mShowMemReport);
				}
			}
			// These checks hold in every mode: the memory report needs full data, and the battery
			// entry needs a battery graph that exists and is not shown.
			if (!recorder.hasFullData())
				menu.removeItem(ViewIds.mShowMemReport);
			if (batteryGraph == null || batteryGraph.isShown()) {
				menu.removeItem(ViewIds.mShowBatteryGraph);
			}
		}
		else {
			// Kept for mHideProcess in onContextItemSelected.
			this.contextViewId = v.getId();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(MenuIds.processContext, menu);
			
			// Show-all is hidden when nothing is hidden, and the toggle item is hidden whenever a
			// threshold is active.
			if (hiddenProcesses.size() == 0)
				menu.findItem(ViewIds.mShowAllProcesses).setVisible(false);
			if (hideLevel != 0) {
				menu.findItem(ViewIds.mToggleHideLevel).setVisible(false);
			}
		}
	}
}
