/*
 * Drives the home-screen monitor widgets: it tracks which widget ids are live, samples system
 * readings into shared static fields, and renders each widget with RemoteViews. Lifecycle
 * callbacks and updateWidgets first make sure the id list exists through ensureWidgets. getState
 * then builds or reuses a per-widget WidgetState from pmw_settings and, through enableDataType,
 * switches on only the data sources some widget shows. updateWidgets samples just those sources
 * and calls buildViews on each widget's provider, which may be a subclass loaded by class name.
 * buildViews reads the shared fields through setTextValue and setProgressBar, so states must be
 * built before data is sampled, and data sampled before views are built.
 */
package ccc71.pmw.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.process.MemoryMonitor;
import ccc71.pmw.process.ProcessMonitor;
import ccc71.pmw.process.StorageAnalyzer;
import ccc71.utils.SdkVersion;
import ccc71.utils.Formatter;
import ccc71.utils.android.PlatformCompat;

/**
 * One class serves both as the registered provider and as the base for per-widget providers; its
 * state is static, so every instance, including those made in getState, sees the same ids, caches
 * and readings.
 */
public class pmw_widget extends AppWidgetProvider {
	/**
	 * Set by enableDataType when any widget shows the matching data type and reset by
	 * resetSettings; updateWidgets samples a source only while its flag is on, so an unrequested
	 * reading keeps its last or default value.
	 */
	private static boolean ramEnabled = false, memoryEnabled = false, cpuTextEnabled = false,
			cpuEnabled = false, diskEnabled = false, batteryEnabled = false, netEnabled = false;
	/**
	 * Filled by updateWidgets: ramText from the CpuManager.readCpuUsage percent, cpuText from core
	 * 0's current frequency, batteryText from the ProcessMonitor count summary; setTextValue shows
	 * them for types 0, 5 and 2.
	 */
	private static String ramText, cpuText, batteryText;
	/**
	 * Written by updateWidgets and read by setProgressBar and setTextValue; storagePercent comes
	 * from CpuManager.getFreqPercent and cpuPercent from the data partition's free share, so go by
	 * the source rather than the name. Several are also shown as 100 minus the value, e.g.
	 * memoryPercent 40 gives 60 for type 8.
	 */
	protected static int memoryPercent, cpuPercent, diskPercent, ramPercent, storagePercent,
			batteryPercent, netPercent;
	/**
	 * Null until onUpdate stores the manager or ensureWidgets fetches it; a null value is what
	 * makes ensureWidgets enumerate existing widgets and reset settings.
	 */
	private static AppWidgetManager widgetManager = null;
	/**
	 * Live widget ids in insertion order without duplicates, since every add checks contains
	 * first; getActiveWidgetIds hands out this same list.
	 */
	private static ArrayList<Integer> activeWidgetIds = new ArrayList<Integer>();
	/**
	 * Filled by onDeleted; the shown code only adds to it, so a deleted id is never re-added by
	 * onUpdate or addWidgetIds.
	 */
	private static ArrayList<Integer> deletedWidgetIds = new ArrayList<Integer>();
	/**
	 * Per-widget state cache keyed by widget id and filled lazily by getState; resetSettings swaps
	 * in an empty map so each state is rebuilt from pmw_settings on next use.
	 */
	private static HashMap<Integer, WidgetState> widgetStates = new HashMap<Integer, WidgetState>();
	
	/**
	 * Created on first need in updateWidgets and then reused; systemStats serves the data
	 * partition and external SD readings, and setTextValue reads its fields for size text.
	 */
	private static StorageAnalyzer systemStats = null;
	private static MemoryMonitor memoryInfo = null;
	private static ProcessMonitor batteryInfo = null;
	/**
	 * Also read by setTextValue for the CPU temperature, so type 7 text relies on updateWidgets
	 * having created it.
	 */
	protected static CpuManager systemInfo = null;
	
	/**
	 * Temperature unit mode from pmw_settings.getTempUnitMode, reread in onUpdate, resetSettings
	 * and applySettings, and passed to formatTemperatureFor for type 7 text.
	 */
	protected static int settingsValue = 0;

	// indexed by bar layout: bit 0 = top bar, bit 1 = bottom bar
	private static int[] smallLayouts = {
		R.layout.pmw_widget_3x1_white, R.layout.pmw_widget_3x1_icon,
		R.layout.pmw_widget_3x1_mini, R.layout.pmw_widget_3x1_mini_white
	};
	/**
	 * Used instead of smallLayouts when ws.style is 6 or more; both take the same 0 to 3
	 * bar-layout index built in buildViews.
	 */
	private static int[] largeLayouts = {
		R.layout.pmw_widget_4x1_white, R.layout.pmw_widget_4x1_icon,
		R.layout.pmw_widget_4x1_mini, R.layout.pmw_widget_4x1_mini_white
	};
	
	// indexed by bar layout, then by widget style
	protected static int [][] imageIds = {
		{
			R.drawable.widget_style_0_0, R.drawable.widget_style_0_1, R.drawable.widget_style_0_2,
			R.drawable.widget_style_0_3, R.drawable.widget_style_0_4, R.drawable.widget_style_0_4,
			R.drawable.widget_style_0_6, R.drawable.widget_style_0_7, R.drawable.widget_style_0_4,
			R.drawable.widget_style_9, R.drawable.widget_style_0_10, R.drawable.widget_style_11,
			R.drawable.widget_style_0_12
		},
		{
			R.drawable.widget_style_1_0, R.drawable.widget_style_1_1, R.drawable.widget_style_1_2,
			R.drawable.widget_style_1_3, R.drawable.widget_style_1_4, R.drawable.widget_style_1_5,
			R.drawable.widget_style_1_6, R.drawable.widget_style_1_7, R.drawable.widget_style_1_8,
			R.drawable.widget_style_9, R.drawable.widget_style_1_10, R.drawable.widget_style_11,
			R.drawable.widget_style_1_12
		},
		{
			R.drawable.widget_style_2_0, R.drawable.widget_style_2_1, R.drawable.widget_style_2_2,
			R.drawable.widget_style_2_3, R.drawable.widget_style_2_4, R.drawable.widget_style_2_5,
			R.drawable.widget_style_2_6, R.drawable.widget_style_2_7, R.drawable.widget_style_2_8,
			R.drawable.widget_style_9, R.drawable.widget_style_2_10, R.drawable.widget_style_11,
			R.drawable.widget_style_2_12
		},
		{
			R.drawable.widget_style_3_0, R.drawable.widget_style_3_1, R.drawable.widget_style_3_2,
			R.drawable.widget_style_3_3, R.drawable.widget_style_3_4, R.drawable.widget_style_3_5,
			R.drawable.widget_style_3_6, R.drawable.widget_style_3_7, R.drawable.widget_style_3_8,
			R.drawable.widget_style_9, R.drawable.widget_style_3_10, R.drawable.widget_style_11,
			R.drawable.widget_style_3_12
		}
	};
	
	// top bar view for each value from 0 to 100
	protected static int [] barViewIds = {
		R.id.top_bar_0, R.id.top_bar_1, R.id.top_bar_2, R.id.top_bar_3, R.id.top_bar_4,
		R.id.top_bar_5, R.id.top_bar_6, R.id.top_bar_7, R.id.top_bar_8, R.id.top_bar_9,
		R.id.top_bar_10, R.id.top_bar_11, R.id.top_bar_12, R.id.top_bar_13, R.id.top_bar_14,
		R.id.top_bar_15, R.id.top_bar_16, R.id.top_bar_17, R.id.top_bar_18, R.id.top_bar_19,
		R.id.top_bar_20, R.id.top_bar_21, R.id.top_bar_22, R.id.top_bar_23, R.id.top_bar_24,
		R.id.top_bar_25, R.id.top_bar_26, R.id.top_bar_27, R.id.top_bar_28, R.id.top_bar_29,
		R.id.top_bar_30, R.id.top_bar_31, R.id.top_bar_32, R.id.top_bar_33, R.id.top_bar_34,
		R.id.top_bar_35, R.id.top_bar_36, R.id.top_bar_37, R.id.top_bar_38, R.id.top_bar_39,
		R.id.top_bar_40, R.id.top_bar_41, R.id.top_bar_42, R.id.top_bar_43, R.id.top_bar_44,
		R.id.top_bar_45, R.id.top_bar_46, R.id.top_bar_47, R.id.top_bar_48, R.id.top_bar_49,
		R.id.top_bar_50, R.id.top_bar_51, R.id.top_bar_52, R.id.top_bar_53, R.id.top_bar_54,
		R.id.top_bar_55, R.id.top_bar_56, R.id.top_bar_57, R.id.top_bar_58, R.id.top_bar_59,
		R.id.top_bar_60, R.id.top_bar_61, R.id.top_bar_62, R.id.top_bar_63, R.id.top_bar_64,
		R.id.top_bar_65, R.id.top_bar_66, R.id.top_bar_67, R.id.top_bar_68, R.id.top_bar_69,
		R.id.top_bar_70, R.id.top_bar_71, R.id.top_bar_72, R.id.top_bar_73, R.id.top_bar_74,
		R.id.top_bar_75, R.id.top_bar_76, R.id.top_bar_77, R.id.top_bar_78, R.id.top_bar_79,
		R.id.top_bar_80, R.id.top_bar_81, R.id.top_bar_82, R.id.top_bar_83, R.id.top_bar_84,
		R.id.top_bar_85, R.id.top_bar_86, R.id.top_bar_87, R.id.top_bar_88, R.id.top_bar_89,
		R.id.top_bar_90, R.id.top_bar_91, R.id.top_bar_92, R.id.top_bar_93, R.id.top_bar_94,
		R.id.top_bar_95, R.id.top_bar_96, R.id.top_bar_97, R.id.top_bar_98, R.id.top_bar_99,
		R.id.top_bar_100
	};
	
	// bottom bar view for each value from 0 to 100
	protected static int [] barViewIdsAlt = {
		R.id.bottom_bar_0, R.id.bottom_bar_1, R.id.bottom_bar_2, R.id.bottom_bar_3, R.id.bottom_bar_4,
		R.id.bottom_bar_5, R.id.bottom_bar_6, R.id.bottom_bar_7, R.id.bottom_bar_8, R.id.bottom_bar_9,
		R.id.bottom_bar_10, R.id.bottom_bar_11, R.id.bottom_bar_12, R.id.bottom_bar_13, R.id.bottom_bar_14,
		R.id.bottom_bar_15, R.id.bottom_bar_16, R.id.bottom_bar_17, R.id.bottom_bar_18, R.id.bottom_bar_19,
		R.id.bottom_bar_20, R.id.bottom_bar_21, R.id.bottom_bar_22, R.id.bottom_bar_23, R.id.bottom_bar_24,
		R.id.bottom_bar_25, R.id.bottom_bar_26, R.id.bottom_bar_27, R.id.bottom_bar_28, R.id.bottom_bar_29,
		R.id.bottom_bar_30, R.id.bottom_bar_31, R.id.bottom_bar_32, R.id.bottom_bar_33, R.id.bottom_bar_34,
		R.id.bottom_bar_35, R.id.bottom_bar_36, R.id.bottom_bar_37, R.id.bottom_bar_38, R.id.bottom_bar_39,
		R.id.bottom_bar_40, R.id.bottom_bar_41, R.id.bottom_bar_42, R.id.bottom_bar_43, R.id.bottom_bar_44,
		R.id.bottom_bar_45, R.id.bottom_bar_46, R.id.bottom_bar_47, R.id.bottom_bar_48, R.id.bottom_bar_49,
		R.id.bottom_bar_50, R.id.bottom_bar_51, R.id.bottom_bar_52, R.id.bottom_bar_53, R.id.bottom_bar_54,
		R.id.bottom_bar_55, R.id.bottom_bar_56, R.id.bottom_bar_57, R.id.bottom_bar_58, R.id.bottom_bar_59,
		R.id.bottom_bar_60, R.id.bottom_bar_61, R.id.bottom_bar_62, R.id.bottom_bar_63, R.id.bottom_bar_64,
		R.id.bottom_bar_65, R.id.bottom_bar_66, R.id.bottom_bar_67, R.id.bottom_bar_68, R.id.bottom_bar_69,
		R.id.bottom_bar_70, R.id.bottom_bar_71, R.id.bottom_bar_72, R.id.bottom_bar_73, R.id.bottom_bar_74,
		R.id.bottom_bar_75, R.id.bottom_bar_76, R.id.bottom_bar_77, R.id.bottom_bar_78, R.id.bottom_bar_79,
		R.id.bottom_bar_80, R.id.bottom_bar_81, R.id.bottom_bar_82, R.id.bottom_bar_83, R.id.bottom_bar_84,
		R.id.bottom_bar_85, R.id.bottom_bar_86, R.id.bottom_bar_87, R.id.bottom_bar_88, R.id.bottom_bar_89,
		R.id.bottom_bar_90, R.id.bottom_bar_91, R.id.bottom_bar_92, R.id.bottom_bar_93, R.id.bottom_bar_94,
		R.id.bottom_bar_95, R.id.bottom_bar_96, R.id.bottom_bar_97, R.id.bottom_bar_98, R.id.bottom_bar_99,
		R.id.bottom_bar_100
	};
	
	// index 6 picks the icon from the bar value instead
	protected static int []levelIcons = {
		R.drawable.battery_level_1_png,
		R.drawable.battery_level_2_png,
		R.drawable.battery_level_3_png,
		R.drawable.battery_level_4_png,
		R.drawable.battery_level_5_png,
		R.drawable.battery_level_6_png,
		0
	};

	// bar layout for each value from 0 to 100
	protected static int []barLayouts = {
		R.layout.bar_0, R.layout.bar_1, R.layout.bar_2, R.layout.bar_3, R.layout.bar_4,
		R.layout.bar_5, R.layout.bar_6, R.layout.bar_7, R.layout.bar_8, R.layout.bar_9,
		R.layout.bar_10, R.layout.bar_11, R.layout.bar_12, R.layout.bar_13, R.layout.bar_14,
		R.layout.bar_15, R.layout.bar_16, R.layout.bar_17, R.layout.bar_18, R.layout.bar_19,
		R.layout.bar_20, R.layout.bar_21, R.layout.bar_22, R.layout.bar_23, R.layout.bar_24,
		R.layout.bar_25, R.layout.bar_26, R.layout.bar_27, R.layout.bar_28, R.layout.bar_29,
		R.layout.bar_30, R.layout.bar_31, R.layout.bar_32, R.layout.bar_33, R.layout.bar_34,
		R.layout.bar_35, R.layout.bar_36, R.layout.bar_37, R.layout.bar_38, R.layout.bar_39,
		R.layout.bar_40, R.layout.bar_41, R.layout.bar_42, R.layout.bar_43, R.layout.bar_44,
		R.layout.bar_45, R.layout.bar_46, R.layout.bar_47, R.layout.bar_48, R.layout.bar_49,
		R.layout.bar_50, R.layout.bar_51, R.layout.bar_52, R.layout.bar_53, R.layout.bar_54,
		R.layout.bar_55, R.layout.bar_56, R.layout.bar_57, R.layout.bar_58, R.layout.bar_59,
		R.layout.bar_60, R.layout.bar_61, R.layout.bar_62, R.layout.bar_63, R.layout.bar_64,
		R.layout.bar_65, R.layout.bar_66, R.layout.bar_67, R.layout.bar_68, R.layout.bar_69,
		R.layout.bar_70, R.layout.bar_71, R.layout.bar_72, R.layout.bar_73, R.layout.bar_74,
		R.layout.bar_75, R.layout.bar_76, R.layout.bar_77, R.layout.bar_78, R.layout.bar_79,
		R.layout.bar_80, R.layout.bar_81, R.layout.bar_82, R.layout.bar_83, R.layout.bar_84,
		R.layout.bar_85, R.layout.bar_86, R.layout.bar_87, R.layout.bar_88, R.layout.bar_89,
		R.layout.bar_90, R.layout.bar_91, R.layout.bar_92, R.layout.bar_93, R.layout.bar_94,
		R.layout.bar_95, R.layout.bar_96, R.layout.bar_97, R.layout.bar_98, R.layout.bar_99,
		R.layout.bar_100
 	};	

	/**
	 * Indexed by ws.statusIcon in setStatusIcon, where -1 hides the icon; other values must lie
	 * from 0 to 22.
	 */
	public static int[] statusIcons = {
		R.drawable.status_icon_0, R.drawable.status_icon_1, R.drawable.status_icon_2,
		R.drawable.status_icon_3, R.drawable.status_icon_4, R.drawable.status_icon_5,
		R.drawable.status_icon_6, R.drawable.status_icon_7, R.drawable.status_icon_8,
		R.drawable.status_icon_9, R.drawable.status_icon_10, R.drawable.status_icon_11,
		R.drawable.status_icon_12, R.drawable.status_icon_13, R.drawable.status_icon_14,
		R.drawable.status_icon_15, R.drawable.status_icon_16, R.drawable.status_icon_17,
		R.drawable.status_icon_18, R.drawable.status_icon_19, R.drawable.status_icon_20,
		R.drawable.status_icon_21, R.drawable.status_icon_22
	};
	
    /**
     * Runs as the system callback and also from onReceive for a single deletion; it moves each id
     * from the active list to the deleted list and leaves the cached WidgetState in the map.
     */
    @Override
	public void onDeleted(Context context, int[] appWidgetIds) {
    	Log.d("process_monitor_widget", "onDeleted");
    	int no = appWidgetIds.length;
		for (int id = 0; id < no; ++id) {
    		deletedWidgetIds.add(appWidgetIds[id]);
    		// Removing by the found index matters: remove with a plain int argument removes by
    		// position, not by value.
    		int index = activeWidgetIds.indexOf(appWidgetIds[id]);
    		if (index != -1) activeWidgetIds.remove(index);
			Log.d("process_monitor_widget", "onDeleted Widget " + appWidgetIds[id]);
		}
		Log.w("process_monitor_widget", "total active Widgets:" + activeWidgetIds.size());
		super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
    	super.onDisabled(context);
    }

    /**
     * Runs when the first widget of this provider appears; it only makes sure pmw_service is
     * running and leaves id tracking to onUpdate.
     */
    @Override
    public void onEnabled(Context context) {
    	Log.d("process_monitor_widget", "onEnabled");
    	super.onEnabled(context);
    	// start the service if it is not running
    	if (pmw_service.isRunning(context) == false) {
    		pmw_service.start(context);
    	}
    	
	}

    /**
     * Handles the delete broadcast itself and routes its single id to onDeleted, so
     * super.onReceive is skipped for that action; every other action goes to the default dispatch,
     * which calls onUpdate, onEnabled and the rest.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.d("process_monitor_widget", "onReceive:" + intent);
    	if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
    		// INVALID_APPWIDGET_ID is the fallback when the extra is absent, and such a broadcast
    		// is then ignored.
    		int deletedWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		if (deletedWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
    			onDeleted(context, new int[] { deletedWidgetId });
    		}
    	}
    	
    	else super.onReceive(context, intent);
    }

    /**
	 * Registers the new widgets, makes sure the service runs and
	 * refreshes all widgets.
	 */
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	super.onUpdate(context,appWidgetManager,appWidgetIds);
    	// Once the manager is stored, ensureWidgets no longer enumerates widgets or resets
    	// settings while it stays set.
    	widgetManager = appWidgetManager;
    	
    	int no = appWidgetIds.length;

		for (int id = 0; id < no; ++id) {
    		// Ids already deleted are skipped even if they are passed in again; new ids are
    		// appended once.
    		if (!deletedWidgetIds.contains(appWidgetIds[id])) {
    			if (!activeWidgetIds.contains(appWidgetIds[id]))
    				activeWidgetIds.add(appWidgetIds[id]);
    		}
		}
		Log.w("process_monitor_widget", "total active Widgets:" + activeWidgetIds.size());
		
		// if service was stopped for whatever reason, start it
		if (pmw_service.isRunning(context) == false) {
    		pmw_service.start(context);
    	}

		// Reread here so a changed temperature unit shows on this same pass.
		settingsValue = pmw_settings.getTempUnitMode(context);
		
		// Redraws every active widget, not just the ids passed in.
		updateWidgets(context);   	
	}
    
    /**
     * Appends each id that is neither deleted nor already active; an empty array adds nothing, so
     * the length checks before its calls only save a call.
     */
    private static void addWidgetIds(int [] appWidgetIds) {
    	int no = appWidgetIds.length;
		for (int id = 0; id < no; ++id) {
    		if (!deletedWidgetIds.contains(appWidgetIds[id])&&
    			!activeWidgetIds.contains(appWidgetIds[id])) {
				Log.d("process_monitor_widget", "Found widget " + appWidgetIds[id]);
				activeWidgetIds.add(appWidgetIds[id]);
	    	}
    	}    	
    }

    /**
     * Returns true when the manager is known or can be fetched; with no manager and a null context
     * it returns false and callers skip all work. On first use it collects ids from this provider
     * and four other providers named by class string, then calls resetSettings without redrawing
     * so flags and states are rebuilt from settings by the next getState.
     */
    private static boolean ensureWidgets(Context context) {
    	if (widgetManager == null || activeWidgetIds == null) {
	    	if (context != null) {
	    		Log.d("process_monitor_widget","Enumerating existing widgets...");
				widgetManager = AppWidgetManager.getInstance(context);
	    		ComponentName thisWidget = new ComponentName(context, pmw_widget.class);
	    	    int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    	    if (appWidgetIds.length != 0)
	    	    	addWidgetIds(appWidgetIds);

	    	    // Widgets of these named provider classes join the same id list, and getState
	    	    // later loads their provider by class name to draw them.
	    	    thisWidget = new ComponentName(context, "com.jalvivex.pmw_widget_2x1");
	    	    appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    	    if (appWidgetIds.length != 0)
	    	    	addWidgetIds(appWidgetIds);

	    	    thisWidget = new ComponentName(context, "com.jalvivex.pmw_widget_graph_2x1");
	    	    appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    	    if (appWidgetIds.length != 0)
	    	    	addWidgetIds(appWidgetIds);

	    	    thisWidget = new ComponentName(context, "com.jalvivex.pmw_widget_graph_3x1");
	    	    appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    	    if (appWidgetIds.length != 0)
	    	    	addWidgetIds(appWidgetIds);

	    	    thisWidget = new ComponentName(context, "com.jalvivex.pmw_widget_graph_4x1");
	    	    appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
	    	    if (appWidgetIds.length != 0)
	    	    	addWidgetIds(appWidgetIds);

	    	    // reset enabled flags
	    	    resetSettings(context, false);
	    	    
	    	} else {
	    		Log.e("process_monitor_widget","Widget killed, cannot recover...");    		
	    		return false;
	    	}
    	}
    	return true;
    }

    /**
     * True only when widgets could be enumerated and at least one id is active; it may trigger the
     * first enumeration as a side effect.
     */
    public static boolean hasActiveWidgets(Context context) {
		return ensureWidgets(context) && activeWidgetIds.size() != 0;
    }
    
    /**
     * Returns the live list itself, so a caller that changes it changes the set updateWidgets
     * draws.
     */
    public static ArrayList<Integer> getActiveWidgetIds() {
    	return activeWidgetIds;
    }
    
    /**
     * A Handler built without arguments binds to the calling thread's Looper, so this must run on
     * a thread that has one, such as the main thread.
     */
    public static void scheduleUpdate(Context context) {
		// refresh the widgets after one second
		Handler handle = new Handler();
		handle.postDelayed(new WidgetRefreshTask(context), 1000);    	
    }
    
    /**
     * Runs three passes in a fixed order: build or fetch every WidgetState so enableDataType has
     * switched on the needed sources, sample only those sources into the static fields, then
     * render each widget. Without the first pass, a fresh start would sample nothing and draw
     * defaults.
     */
    public static void updateWidgets(Context context) {
    	if (!ensureWidgets(context)) {
    		Log.d("process_monitor_widget","cannot update monitoring widget");
    	} else {
    		int count = activeWidgetIds.size();
    		for (int i = 0; i < count; i++) {
    			// The result is unused here; the call is made to create states and enable data
    			// types before sampling.
    			getState(context, activeWidgetIds.get(i));
    		}
             // Gather new information
         	if (systemInfo == null) 
        		systemInfo = new CpuManager();
    		
        	if (cpuTextEnabled) {
        		// Both the frequency text and the frequency share used by bar 6 are read only when
        		// data type 5 is shown.
        		cpuText = Formatter.formatFrequency(systemInfo.readCurFreq(0));
        		storagePercent = systemInfo.getFreqPercent();	        			
        	}
        	if (ramEnabled) {
        		// Type 0 text and bar 1 share this reading; e.g. a value of 37 gives ramPercent 37
        		// and ramText from formatPercentPlain(37).
        		ramPercent = CpuManager.readCpuUsage();
        		ramText = Formatter.formatPercentPlain((long)ramPercent);
        	}
    				
        	if (batteryEnabled) {
        		// Battery text and bar 3 both come from one ProcessMonitor built with the context
        		// on first need.
        		if (batteryInfo == null) batteryInfo = new ProcessMonitor(context);
        		batteryText = batteryInfo.getCountSummary();
        		batteryPercent = batteryInfo.getShownPercent();
        	}
        	if (memoryEnabled) {
        		// Only an existing monitor is refreshed; a newly built one is used as constructed
        		// on its first pass.
        		if (memoryInfo == null) memoryInfo = new MemoryMonitor(context);
        		else memoryInfo.refresh();
        		memoryPercent = memoryInfo.getAvailablePercent();
        	}
        	// One StorageAnalyzer instance serves all three storage readings; the SD card readings
        	// go through its static methods and fields.
        	if (netEnabled || diskEnabled || cpuEnabled) {
        		if (systemStats == null) systemStats = new StorageAnalyzer();
        		if (cpuEnabled) {
        			systemStats.refreshDataStats();
        			cpuPercent = systemStats.getDataFreePercent();
        		}
        		if (diskEnabled) {
        	    	StorageAnalyzer.refreshSdStats();
        			diskPercent = StorageAnalyzer.getSdFreePercent();
        		}
        	    if (netEnabled) {
                	// findExtSd runs on every pass before the external SD percent is read.
                	systemStats.findExtSd();
        			netPercent = StorageAnalyzer.getExtSdFreePercent();	        			
        		}
        	}
        	
    		for (int i = 0; i < count; i++) {
        		AppWidgetManager appWidgetManager = widgetManager;
        		int widget = activeWidgetIds.get(i);
    			
        		try {
        			// Each widget draws through its own provider instance so a subclass can
        			// override buildViews; an exception from one widget is swallowed so the rest
        			// still update.
        			WidgetState ws = getState(context, widget);
        			ws.provider.buildViews(ws, context, appWidgetManager, widget);
        		} catch (Exception e) {
        			// skip widgets that fail to update
        			continue;
        		}        		
        	}
    	}
    }
    
    /**
     * Drops all cached states and resets the enabled flags listed below, so only data types still
     * chosen in settings are turned back on as getState rebuilds states; with enable true the
     * rebuild and redraw happen at once.
     */
    static void resetSettings(Context context, boolean enable) {
    	widgetStates = new HashMap<Integer, WidgetState>();
    	
    	ramEnabled = false;
		cpuTextEnabled = false;
		memoryEnabled = false;
		cpuEnabled = false;
		diskEnabled = false;
		batteryEnabled = false;
		settingsValue = pmw_settings.getTempUnitMode(context);
		
    	
    	if (enable)
    		updateWidgets(context);
    }

    /**
     * Instance method so a provider subclass can apply its own text settings; it fills the text
     * size and the three text slots, then enables their data types. iconText holds the data type
     * plus one with 0 meaning the status icon, so iconText - 1 is -1 for the icon and enables
     * nothing.
     */
    protected void applySettings(WidgetState ws, Context context, int widget) {
    	settingsValue = pmw_settings.getTempUnitMode(context);
    	
    	ws.textSize = pmw_settings.getBoostLevel(context, widget);
    	
    	ws.infoText = pmw_settings.getLegendMode(context, widget);
    	ws.leftText = pmw_settings.getBarStyle(context, widget);
    	ws.iconText = pmw_settings.getColorMode(context, widget);
    	enableDataType(ws.infoText);
    	enableDataType(ws.leftText);
    	enableDataType(ws.iconText - 1);
    }

	/**
	 * Returns the cached state or builds one: it instantiates the provider class registered for
	 * the widget, lets that provider apply its text settings, then reads the remaining per-widget
	 * settings and enables the bar data types. The new state is cached, so later calls and the
	 * render pass reuse the same provider instance.
	 */
	private static WidgetState getState(Context context, int widget) {
		WidgetState ws = null;
		
		if (widgetStates.containsKey(widget)) {
			ws = widgetStates.get(widget);
		} else {
			ws = new WidgetState();
			
			if (widgetManager != null) {
				// try to get a widget handler for it
				AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(widget);
				// and then try to find the appWidgetHandler
				try {
					// Needs a public no-argument constructor and a class that extends pmw_widget;
					// a null provider info, a load failure or a failed cast all land in the catch
					// and fall back to the base class.
					ws.provider = (pmw_widget)context.getClassLoader().loadClass(
							info.provider.getClassName()).newInstance();
				} catch (Exception e) {
					Log.e("process_monitor_widget", "Couldn't find appWidgetProvider for widget " + widget + ": " + e.getMessage());
					ws.provider = new pmw_widget();
				} 
			} else {
				Log.e("process_monitor_widget", "Null appWidgetManager for widget " + widget);
				ws.provider = new pmw_widget();
			}
			
			// init widget settings
			ws.provider.applySettings(ws, context, widget);
			
			// style picks both the layout size, where 6 and up is large, and the column in
			// imageIds, so it must lie from 0 to 12.
			ws.style = pmw_settings.getGraphHeight(context, widget);
			ws.backgroundMode = pmw_settings.getBootState(context, widget);
			ws.styledBackground = pmw_settings.getAltFlagAt(context,widget);
			ws.showPercent = pmw_settings.getFlagAt(context, widget);
			ws.statusIcon = pmw_settings.getGraphScale(context, widget);
			ws.clickAction = pmw_settings.getFormatMode(context, widget);
			ws.iconClickAction = pmw_settings.getAlignMode(context, widget);
			ws.levelIcon = pmw_settings.getLevelIcon(context, widget);
	    	// fall back to the first icon if out of range
	    	if (ws.levelIcon < 0 || ws.levelIcon >= levelIcons.length) ws.levelIcon = 0;
			// bottomBar holds the bar number directly with 0 meaning none, while topBar holds the
			// number minus one with -1 meaning none; hence the +1 and -1 offsets where they are
			// enabled and drawn.
			ws.bottomBar = pmw_settings.getGraphMin(context, widget);
			ws.topBar = pmw_settings.getGraphMax(context, widget);
			// 0 means no custom color: styles 1, 3 and 5 get black text and every other style
			// white, e.g. style 7 is odd but not below 6, so it gets white.
			ws.textColor = pmw_settings.getGraphColor(context, widget);
	    	// set proper color
    	    if (ws.textColor == 0) {
    	    	// set default colors
        		if (ws.style%2 != 0 && ws.style < 6)
        			ws.textColor = Color.BLACK;
        		else
        			ws.textColor = Color.WHITE;
    	    }

			// topBar already equals a data type number; bottomBar is shifted down by one so bar
			// number 1 enables type 0.
			enableDataType(ws.topBar);
			enableDataType(ws.bottomBar - 1);
			widgetStates.put(widget, ws);			
		}
		
		return ws;
	}

    /**
     * Picks the layout from which bars are present, then sets background, icon or icon text, click
     * targets, the two text lines and both bars before pushing the result; every reading it shows
     * comes from the static fields sampled in updateWidgets.
     */
    protected void buildViews(WidgetState ws, Context context, AppWidgetManager appWidgetManager, int widget) {
		// Example: topBar 2 and bottomBar 4 give 1 + 2 = 3, the mini white layout; topBar -1 and
		// bottomBar 0 give 0.
		int layout = ws.topBar == -1 ? 0 : 1;
		if (ws.bottomBar == 0)
			layout += 0;
		else
			layout += 2;

		RemoteViews views = null;
		if (ws.style>=6) {
			views = new RemoteViews(context.getPackageName(),
					largeLayouts[layout]);
		} else
			views = new RemoteViews(context.getPackageName(),
					smallLayouts[layout]);
		// imageIds is indexed by the same layout number and then by style, e.g. layout 3 with
		// style 10 gives widget_style_3_10.
		views.setImageViewResource(R.id.imageViewRightWidget, imageIds[layout][ws.style]);
		
		// set colors
		views.setTextColor(R.id.textViewLeftWidget, ws.textColor);
		views.setTextColor(R.id.textViewInfoWidget, ws.textColor);
				
		// Paint widget
		if (ws.backgroundMode == 0) {
			// Mode 0 shows the free label; with styledBackground the dark background goes to
			// styles 1, 3 and 5 and the plain one to all others, otherwise the custom background
			// is used.
			views.setTextViewText(R.id.button_fixup, context.getString(R.string.text_free));
		    if (ws.styledBackground) {
		    	switch (ws.style) {
		    	case 1:
		    	case 3:
		    	case 5:
		    		views.setImageViewResource(R.id.button_fixup2, R.drawable.background_dark);
		    		break;
		    	default:
		    		views.setImageViewResource(R.id.button_fixup2, R.drawable.background);
		    		break;
		    	}
		    } else {
		    	views.setImageViewResource(R.id.button_fixup2, R.drawable.custom_background);
			}
		} else if (ws.backgroundMode==2 && ws.style>=6){
			views.setViewVisibility(R.id.imageViewSeparator, View.GONE);
			views.setTextViewText(R.id.button_fixup, " ");
			views.setImageViewResource(R.id.button_fixup2, R.drawable.custom_background);
		} else {
			views.setTextViewText(R.id.button_fixup, " ");
			views.setImageViewResource(R.id.button_fixup2, R.drawable.custom_background);
		}
		// Paint icon
		if (ws.iconText == 0) {
			// iconText 0 shows the status icon; any other value shows the text of data type
			// iconText - 1 in the icon area instead.
			views.setViewVisibility(R.id.imageViewIconWidget, View.VISIBLE);
			views.setViewVisibility(R.id.textViewTextWidget, View.GONE);
			setStatusIcon(views, R.id.imageViewIconWidget, ws.statusIcon);
		} else {
			views.setViewVisibility(R.id.imageViewIconWidget, View.GONE);
			views.setViewVisibility(R.id.textViewTextWidget, View.VISIBLE);
	    	// Only styles 1 and 3 get black icon text here; style 5 gets white even though its
	    	// default label color is black.
	    	switch (ws.style) {
	    	case 1:
	    	case 3:
				views.setTextColor(R.id.textViewTextWidget, Color.BLACK);
	    		break;
	    	default:
				views.setTextColor(R.id.textViewTextWidget, Color.WHITE);
	    		break;
	    	}
			setTextValue(views,R.id.textViewTextWidget,ws.iconText-1,ws.showPercent);
			if (ws.textSize != 0) {
				// setFloat invokes TextView.setTextSize(float), which takes scaled pixels; 0 keeps
				// the layout's own size.
				views.setFloat(R.id.textViewTextWidget,"setTextSize",ws.textSize);
			}
		}
	   	// Paint record
		if (pmw_recorder.isRegistered())
			views.setViewVisibility(R.id.button_record, View.VISIBLE);
		else views.setViewVisibility(R.id.button_record, View.GONE);
		// set click intents
		setClickIntent(context, views, widget, R.id.button_shortcut, ws.clickAction);
		// -1 means no separate icon action, so the icon area falls back to the main click action.
		if (ws.iconClickAction != -1)
			setClickIntent(context, views, widget, R.id.button_fixup2, ws.iconClickAction);
		else
			setClickIntent(context, views, widget, R.id.button_fixup2, ws.clickAction);
		
		// Paint texts
		setTextValue(views, R.id.textViewLeftWidget, ws.leftText, ws.showPercent);
		setTextValue(views, R.id.textViewInfoWidget, ws.infoText, ws.showPercent);
		if (ws.textSize != 0) {
			views.setFloat(R.id.textViewLeftWidget,"setTextSize",ws.textSize);
			views.setFloat(R.id.textViewInfoWidget,"setTextSize",ws.textSize);
		}
		// topBar holds a data type, so +1 turns it into the bar number setProgressBar expects;
		// bottomBar already holds a bar number.
		setProgressBar(context, views, true, ws.topBar+1, ws.levelIcon);
		setProgressBar(context, views, false, ws.bottomBar, ws.levelIcon);
		// Request update
		if (appWidgetManager != null)
			appWidgetManager.updateAppWidget(widget, views);
		else Log.d("process_monitor_widget","appWidgetManager is NULL!");
	}
    
	/**
	 * Shows statusIcons[type] in the given image view, or hides the view when type is -1.
	 */
	protected static void setStatusIcon(RemoteViews views, int image, int type) {
		if (type == -1)
			views.setViewVisibility(image, View.GONE);
		else {
			views.setViewVisibility(image, View.VISIBLE);
			views.setImageViewResource(image,statusIcons[type]);
		}
	}

	/**
	 * Maps an action number to an activity intent and binds it to the button; 1 and any unlisted
	 * number open the monitor screen. The widget id rides in every intent and is also the request
	 * code, so each widget gets its own PendingIntent and FLAG_UPDATE_CURRENT replaces its extras
	 * on each redraw.
	 */
	protected static void setClickIntent(Context context, RemoteViews views, int widget, int button, int ntype) {
		PendingIntent pendingIntent = null;
		Intent intent = null;
		
		switch (ntype) {
		case 0:
			intent = new Intent(context, pmw_tweaker_kill_all.class);
	        intent.setAction("ccc71.pmw.KILLALL");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 2:
			intent = new Intent(context, pmw_tweaker_kill_all.class);
	        intent.setAction("ccc71.pmw.KILLORSTART");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 3:
			intent = new Intent(context, pmw_tweaker_recorder.class);
			intent.setAction("ccc71.pmw.UPDATE_WIDGET");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 4:
			intent = new Intent(context, pmw_tweaker_recorder.class);
			intent.setAction("ccc71.pmw.RECORDER");
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 5:
			intent = new Intent();
			// Targets given by package name plus class name must exist in the package under
			// exactly that name.
			intent.setClassName(context, context.getPackageName() + ".pmw_analyzer");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 6:
			intent = new Intent(context, pmw_settings.class);			
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 7:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".pmw_apps");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 8:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName()+".pmw_tweaks");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 9:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName()+".pmw_main");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 10:
			intent = new Intent(context, pmw_main_popup.class);			
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			intent.putExtra("ccc71.pmw.popup", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 11:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".pmw_terminal");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 12:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".pmw_logcat");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 1:
		default:
			intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".pmw_monitor");
			intent.putExtra("ccc71.pmw.current_widget_id", widget);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			pendingIntent = PendingIntent.getActivity(context, widget, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}

		if (pendingIntent != null)
			views.setOnClickPendingIntent(button, pendingIntent);
	}

	/**
	 * Maps a data type number to the flag of the source that feeds it: 0 ram, 1 and 8 memory, 2
	 * battery, 3 and 9 cpu, 4 and 10 disk, 5 cpu text, 11 and 12 net. Types 6 and 7 and negative
	 * numbers enable nothing, since that text is read on demand. This method only ever sets flags,
	 * so calling it twice is harmless.
	 */
	protected static void enableDataType(int value) {
		switch (value) {
		case 1:
		case 8:
			memoryEnabled |= true;
			break;			
		case 0:
			ramEnabled |= true;
			break;			
		case 2:
			batteryEnabled |= true;
			break;			
		case 3:
		case 9:
			cpuEnabled |= true;
			break;			
		case 4:
		case 10:
			diskEnabled |= true;
			break;			
		case 5:
			cpuTextEnabled |= true;
			break;			
		case 11:
		case 12:
			netEnabled |= true;
			break;			
		}
	}
	
	/**
	 * Turns a bar number into a 0 to 100 value and draws it in the top or bottom frame; bar number
	 * 0 draws nothing. Bar numbers are data types plus one, and the 100 minus cases show the used
	 * share of a free reading, e.g. memoryPercent 30 gives 70 for bar 9. Numbers without a case,
	 * such as 7 and 8, leave value 0 and draw the empty bar.
	 */
	protected static void setProgressBar(Context context, RemoteViews views, boolean top, int barNumber, int iconNumber) {
		int value = 0;
		boolean inverted = false;
		
		// widget settings 
		switch (barNumber) {
		case 0:
			return; // no bar selected			
		case 1:
			value = ramPercent;
			inverted = true;
			break;
		case 2:
			value = memoryPercent;
			inverted = false;
			break;
		case 3:
			value = batteryPercent;
			inverted = true;
			break;
		case 4:
			value = cpuPercent;
			inverted = false;
			break;
		case 5:
			value = diskPercent;
			inverted = false;
			break;
		case 6:
			value = storagePercent;
			inverted = true;
			break;
		case 9:
			value = 100 - memoryPercent;
			inverted = true;
			break;
		case 10:
			value = 100 - cpuPercent;
			inverted = true;
			break;
		case 11:
			value = 100 - diskPercent;
			inverted = true;
			break;
		case 12:
			value = netPercent;
			inverted = false;
			break;
		case 13:
			value = 100 - netPercent;
			inverted = true;
			break;
		}
	
		// get the view ids
		int view_id = R.id.bottom_bar_frame;
		if (top) 
			view_id = R.id.top_bar_frame;
		
		// RemoteViews gained addView and removeAllViews in API level 7, so older systems carry all
		// 101 bar views in the layout; this path hides each one, shows the one for the value, and
		// returns before any level icon is set.
		if (!SdkVersion.isSdkAtLeast(7)) {
			if (top) {
				// hide all the bars first, then show the one for this value
				for (int i = 0; i < barViewIds.length; i++) {
					views.setViewVisibility(barViewIds[i], View.GONE);
				}

				// Values are clamped only for the view choice: below 0 uses bar 0 and above 100
				// uses bar 100, e.g. 37 shows top_bar_37.
				if (value <= 0) {
					views.setViewVisibility(R.id.top_bar_0, View.VISIBLE);
				} else if (value >= 100) {
					views.setViewVisibility(R.id.top_bar_100, View.VISIBLE);
				} else {
					views.setViewVisibility(barViewIds[value], View.VISIBLE);
				}
			} else {
				// hide all the bars first, then show the one for this value
				for (int i = 0; i < barViewIdsAlt.length; i++) {
					views.setViewVisibility(barViewIdsAlt[i], View.GONE);
				}

				if (value <= 0) {
					views.setViewVisibility(R.id.bottom_bar_0, View.VISIBLE);
				} else if (value >= 100) {
					views.setViewVisibility(R.id.bottom_bar_100, View.VISIBLE);
				} else {
					views.setViewVisibility(barViewIdsAlt[value], View.VISIBLE);
				}
			}
			return;
		}
		
		// Each redraw empties the frame and inflates a fresh bar layout for the value, so bars
		// never stack; e.g. 37 adds bar_37, with the same clamping as the older path.
		RemoteViews view_pb = null;
		
		// remove all views
		PlatformCompat.getInstance().removeRemoteViews(views, view_id);
		// and add new progress bar!
		if (value <= 0) {
			view_pb = new RemoteViews(context.getPackageName(), R.layout.bar_0);
			PlatformCompat.getInstance().addRemoteView(views, view_id, view_pb);
		} else if (value >= 100) {
			view_pb = new RemoteViews(context.getPackageName(), R.layout.bar_100);
			PlatformCompat.getInstance().addRemoteView(views, view_id, view_pb);
		} else {
			view_pb = new RemoteViews(context.getPackageName(), barLayouts[value]);
			PlatformCompat.getInstance().addRemoteView(views, view_id, view_pb);
		}
	
		// then set proper icon				
		if (iconNumber == 6) {
			// pick the level icon from the value
			if (inverted) value = 100 - value;
			// set level icon
			if (value == 100)
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_2_png);
			else if (value > 80)
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_1_png);
			else if (value > 60)
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_4_png);
			else if (value > 40)
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_5_png);
			else if (value > 20)
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_6_png);
			else
				view_pb.setImageViewResource(R.id.imageViewLevel, R.drawable.battery_level_3_png);				
		} else {
			// This fixed icon is used for any iconNumber other than 6, which getState keeps from 0
			// to 6. For 6 the branch above follows the unclamped value, flipped when inverted:
			// exactly 100 gives level_2, 81 to 99 level_1, 61 to 80 level_4, 41 to 60 level_5, 21
			// to 40 level_6, the rest level_3; e.g. bar 1 with ramPercent 85 becomes 15 and gets
			// level_3.
			view_pb.setImageViewResource(R.id.imageViewLevel, levelIcons[iconNumber]);
		}				
		return ;		
	}

	/**
	 * Types 0 to 12 show the matching static reading and any higher number shows empty text; types
	 * 0, 2 and 5 are preformatted, while the others give a percent when percent is set and a size
	 * otherwise.
	 */
	protected static void setTextValue(RemoteViews views, int tvId, int infoType, boolean percent) {
		// -1: blank
		// other negative values: hidden
		if (infoType < 0) {
			if (infoType == -1) {
				views.setViewVisibility(tvId, View.VISIBLE);
				views.setTextViewText(tvId, "");
			} else views.setViewVisibility(tvId, View.GONE);
		} else {
			views.setViewVisibility(tvId, View.VISIBLE);
			
			String v = "";
			switch (infoType) {
			case 0:
				v = ramText;
				break;
			case 1:
				// Size text reads memoryInfo directly, so it relies on updateWidgets having built
				// the monitor, which happens once type 1 or 8 is enabled.
				v = (percent? Formatter.formatPercentPlain((long)memoryPercent) :Formatter.formatSize(memoryInfo.availableMemory));
				break;
			case 2:
				v = batteryText;
				break;
			case 3:
				v = (percent? Formatter.formatPercentPlain((long)cpuPercent) : Formatter.formatSize((int)systemStats.dataFreeKb));
				break;
			case 4:
				v = (percent? Formatter.formatPercentPlain((long)diskPercent) : Formatter.formatSize((int)StorageAnalyzer.sdFreeKb));
				break;
			case 5:
				v = cpuText;
				break;		
			case 6:
				// The governor is read afresh on every draw through a new CpuManager, so type 6
				// needs no enabled flag.
				CpuManager cm = new CpuManager(null, false);
				v = cm.readGovernor();
				break;
			case 7:
				// systemInfo is created at the start of every updateWidgets pass, and the unit
				// mode in settingsValue picks the temperature format.
				v = pmw_settings.formatTemperatureFor(settingsValue, systemInfo.readCpuTemp());
				break;
			case 8:
				// Used memory is total minus available as a size, or 100 minus the available share
				// as a percent, e.g. memoryPercent 30 shows 70.
				v = (percent? Formatter.formatPercentPlain((long)(100-memoryPercent)) :Formatter.formatSize(memoryInfo.totalMemory-memoryInfo.availableMemory));
				break;
			case 9:
				// Same used-space pattern for the data partition here, the SD card in type 10 and
				// the external SD in type 12.
				v = (percent? Formatter.formatPercentPlain((long)(100-cpuPercent)) : Formatter.formatSize((int)(systemStats.dataTotalKb-systemStats.dataFreeKb)));
				break;
			case 10:
				v = (percent? Formatter.formatPercentPlain((long)(100-diskPercent)) : Formatter.formatSize((int)(StorageAnalyzer.sdTotalKb-StorageAnalyzer.sdFreeKb)));
				break;
			case 11:
				v = (percent? Formatter.formatPercentPlain((long)(netPercent)) : Formatter.formatSize((int)StorageAnalyzer.extSdFreeKb));
				break;
			case 12:
				v = (percent? Formatter.formatPercentPlain((long)(100-netPercent)) : Formatter.formatSize((int)(StorageAnalyzer.extSdTotalKb-StorageAnalyzer.extSdFreeKb)));
				break;
			}
 			// v may still be null here when its source was never sampled, such as ramText before
 			// type 0 is first enabled.
 			views.setTextViewText(tvId, v);
		}
	}    
}
