/*
 * Stores and reads the app's settings in the package's default SharedPreferences, and runs the
 * PreferenceActivity that builds and wires the settings screens. The static accessors share one
 * lazily filled SharedPreferences handle in prefs, send writes through PlatformCompat.saveEditor,
 * and keep per-widget values under a key name with the widget id appended. For a widget, onCreate
 * first resolves widgetId and copies that widget's suffixed values into the plain keys the screen
 * XML binds to. It then inflates the XML for the widget's layout and runs the setup methods, which
 * fill list entries, summaries and change listeners. onPause hands a pending governor change to
 * GovernorApplyThread, and onStop pushes the saved settings to the widgets, schedulers and
 * services.
 */
package ccc71.pmw.lib;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ccc71.pmw.backup.CpuManager;
import ccc71.pmw.backup.IoSchedulerTuner;
import ccc71.pmw.backup.LowMemoryKillerTuner;
import ccc71.pmw.backup.ParameterSpec;
import ccc71.pmw.backup.ReadAheadTuner;
import ccc71.pmw.backup.SysctlScriptGenerator;
import ccc71.pmw.process.BootTime;
import ccc71.pmw.process.Schedule;
import ccc71.pmw.process.ShellCommand;
import ccc71.utils.SdkVersion;
import ccc71.utils.Formatter;
import ccc71.utils.SettingCache;
import ccc71.utils.SupportMailer;
import ccc71.utils.android.HeaderManager;
import ccc71.utils.android.PlatformCompat;

public class pmw_settings extends PreferenceActivity
{
	/**
	 * Lazily filled by the null check at the top of each accessor and never cleared afterwards.
	 * Most accessors fill it from the application context, and a few from the context they are
	 * given; the default preferences file belongs to the package, so the data seen is the same
	 * whichever context fills it first.
	 */
	static SharedPreferences prefs;
	/**
	 * Set to the running activity in onCreate, right after super.onCreate; saveCurrentValues
	 * passes it as the Context when it reads the per-widget profile value.
	 */
	static pmw_settings instance = null;
	/**
	 * Copied in onCreate from the ccc71.pmw.boot_settings intent extra, which defaults to false.
	 * When true, onCreate loads only the boot tweak screens or opens the boot tweak fragment
	 * header, and never loads the full settings.
	 */
	private static boolean bootSettings = false;
	/**
	 * The widget whose suffixed keys this screen edits, or -1 for none. The field is static and is
	 * read with itself as the default, so an intent without the ccc71.pmw.current_widget_id extra
	 * keeps the id left by an earlier launch.
	 */
	static int widgetId = -1;
	/**
	 * Key of the boolean read by getScreenState and written by setScreenState; it is a literal,
	 * not a string resource like the other keys.
	 */
	public static String screenStateKey = "screenState";
	/**
	 * The header list PreferenceActivity passes to onBuildHeaders. It is kept so that onCreate can
	 * open the boot tweak fragment header from the same list.
	 */
	private List headers = null;
	/**
	 * Checked and cleared in onPause. While it is true, the next pause starts one
	 * GovernorApplyThread with the governor read at that moment and the stored wake maximum
	 * frequency.
	 */
	public boolean changed = false;
	
	/**
	 * The conditions are checked left to right and the method returns on the first that holds, so
	 * the widget, scheduler and profile lookups run only when every earlier check is false. The
	 * boot CPU mode counts for any nonzero value, but the online, auto-kill, boost and SD boot
	 * modes count only when exactly 1. A boot mode of 2 therefore does not count on its own. A
	 * governor stored as "0" reads as "" through getGovernorSetting and does not count either.
	 */
	public static boolean isAnyFeatureEnabled(Context context)
	{
		return (
				isStartupEnabled(context) ||
				getBootCpuOnlineMode(context) == 1 ||
				getBootCpuMode(context) != 0 ||
				getBootAutoKillMode(context) == 1 ||
				getBootBoostMode(context) == 1 ||
				getBootSdMode(context) == 1 ||
				pmw_widget.hasActiveWidgets(context) ||
				pmw_notif_scheduler.hasPackages(context) ||
				!getGovernorSetting(context).equals("") ||
				getMinFreqLimit(context) != 0 ||
				isHideAll(context) ||
				isHideOther(context) ||
				getProfile(context).isEnabled()
				);
	}

	/**
	 * Short-circuits in the same way as isAnyFeatureEnabled, and each condition here is also one
	 * of that method's conditions, so a true result here always means isAnyFeatureEnabled is true
	 * as well.
	 */
	public static boolean needsBackgroundService(Context context)
	{
		// This is a subset of isAnyFeatureEnabled. Startup, the boot modes and a backup schedule
		// alone do not require the background service.
		return (
				pmw_widget.hasActiveWidgets(context) ||
				pmw_notif_scheduler.hasPackages(context) ||
				!getGovernorSetting(context).equals("") ||
				getMinFreqLimit(context) != 0 ||
				isHideAll(context) ||
				isHideOther(context)
				);
	}
	
	/**
	 * Returns true when screenStateKey was never written, so callers see the true state until
	 * setScreenState stores false.
	 */
	public static boolean getScreenState(Context context)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(screenStateKey, true);
	}
	
	public static void setScreenState(Context context, boolean value)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(screenStateKey, value);
		PlatformCompat.getInstance().saveEditor(editor);
	}
	
	/**
	 * Passes the stored schedule string to Schedule, or null when none was ever stored, so the
	 * Schedule constructor alone decides what an unset profile looks like. setProfile writes the
	 * matching toString form.
	 */
	public static Schedule getProfile(Context context)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String s = prefs.getString(context.getResources().getString(R.string.prefs_schedule), null);
		return new Schedule(s);
	}
	
	/**
	 * Fills prefs from the given context rather than from its application context. The file is the
	 * same either way. The method returns "" when no label is stored.
	 */
	public static String getLabel(Context context)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(context.getString(R.string.prefs_label), "");
	}
	
	/**
	 * Writes the schedule in its toString form, which getProfile parses back through the Schedule
	 * constructor, and only then unregisters pmw_backup_scheduler, so the new schedule is already
	 * saved when that call runs.
	 */
	public static void setProfile(Context context, Schedule settings)
	{
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(context.getResources().getString(R.string.prefs_schedule), settings.toString());
		PlatformCompat.getInstance().saveEditor(editor);
		pmw_backup_scheduler.unregister(context);
	}

    /**
     * When SettingCache.isEnabled is true, the stored value is ignored and a fixed 10 is returned.
     * Otherwise the stored string, or the default_refresh_rate resource when nothing is stored,
     * must be a decimal integer, since parseInt here is not guarded. setupTempPreferences shows a
     * warning summary when the result is below 10.
     */
    public static int getRefreshRate(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return 10;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return Integer.parseInt(
        			prefs.getString(
        					context.getResources().getString(R.string.prefs_refresh_rate), 
        					context.getResources().getString(R.string.default_refresh_rate)));
    	}
    }

    /**
     * Caps getFontSize at 20. Index 5 (25) and index 6 (30) both come back as 20, and the smaller
     * sizes pass through unchanged, so index 2 gives 16.
     */
    public static float getCappedFontSize(Context context)
    {
    	float result = getFontSize(context);
    	return (result > 20) ? 20:result;
    }
    
    /**
     * Maps a stored list index to a size: 0 gives 12, 1 gives 14, 2 gives 16, 3 gives 18, 4 gives
     * 20, 5 gives 25 and 6 gives 30. Any other number gives 16. For example, a stored "3" returns
     * 18.0f. The index is kept as a string because list preferences persist their values as
     * strings.
     */
    public static float getFontSize(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	switch (Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_font_size), context.getResources().getString(R.string.default_font_size)))) {
    	case 0: return 12.0f;
    	case 1: return 14.0f;
    	case 2: return 16.0f;
    	case 3: return 18.0f;
    	case 4: return 20.0f;
    	case 5: return 25.0f;
    	case 6: return 30.0f;
    	default: return 16.0f;
    	}
    }
    
    /**
     * Uses the same index table as getFontSize, except that the key defaults to "-1". That value
     * defers to getFontSize, so widgets follow the main text size until a separate widget size is
     * chosen.
     */
    public static float getWidgetFontSize(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	switch (Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_widget_font_size), "-1"))) {
    	case -1: return getFontSize(context);
    	case 0: return 12.0f;
    	case 1: return 14.0f;
    	case 2: return 16.0f;
    	case 3: return 18.0f;
    	case 4: return 20.0f;
    	case 5: return 25.0f;
    	case 6: return 30.0f;
    	default: return 16.0f;
    	}
    }
    
    /**
     * Uses the same scheme as getWidgetFontSize for the secondary text. A stored or default "-1"
     * falls back to the main font size, and an unknown index gives 16.
     */
    public static float getSecondaryFontSize(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	switch (Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_secondary_font_size), "-1"))) {
    	case -1: return getFontSize(context);
    	case 0: return 12.0f;
    	case 1: return 14.0f;
    	case 2: return 16.0f;
    	case 3: return 18.0f;
    	case 4: return 20.0f;
    	case 5: return 25.0f;
    	case 6: return 30.0f;
    	default: return 16.0f;
    	}
    }
    
    /**
     * Returns true whenever SettingCache.isEnabled is true, without reading the stored flag.
     * Otherwise the stored flag defaults to true. setupTextColorPreferences disables this checkbox
     * when no su binary is available.
     */
    public static boolean isPrimaryEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return true;
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_primary_enabled), true);	
    }
    
    /**
     * The opposite of isPrimaryEnabled in both cases: forced to false under SettingCache, and
     * defaulting to false otherwise.
     */
    public static boolean isSecondaryEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_secondary_enabled), false);	
    }

    public static boolean isCompactMode(Context context)
    {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_compact_mode), false);	
    }

    public static boolean isVerboseLogging(Context context)
    {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_verbose_logging), false);	
    }

    static boolean isPreciseAlarms(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Runs the auto-kill on every widget refresh.
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_precise_alarms), false);
    }

    static String getNotificationPackages(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Space-separated package names that get the notification broadcasts; "" is none.
    	return prefs.getString(context.getResources().getString(R.string.prefs_notification_packages), "");
    }

    static boolean isExtraNotificationEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Runs the auto-kill on every notification tick.
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_extra_notification), false);
    }

    static String getRecordingItems(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// "" means nothing is recorded in the background.
    	return prefs.getString(context.getResources().getString(R.string.prefs_recording_items), "");
    }

    static int getRecordingInterval(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Seconds; 0 is off.
    	try {
    		// An unparsable stored value is caught and returns 0, so a malformed entry behaves the
    		// same as the off setting.
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_recording_interval), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    static boolean isLoggingEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Background logging keeps the service running.
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_logging), false);
    }

    static boolean isMonitoringEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Background monitoring keeps the service running.
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_monitoring), false);
    }

    static boolean isLowMemoryKillEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Runs the auto-kill when the system reports low memory.
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_low_memory_kill), false);
    }

    public static boolean isAutoStartEnabled(Context context)
    {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_auto_start), false);	
    }
    
    public static boolean isLegacyMode(Context context)
    {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_legacy_mode), false);	
    }
    
    /**
     * Reads a string key with "8" as the default; any stored value must be a decimal integer
     * because the parse is not guarded.
     */
    public static int getMaxEntries(Context context)
    {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_max_entries), "8"));	
    }
    
    /**
     * Uses the same table as getFontSize, but with its own key and a default index of "1", so an
     * unset small font size is 14.
     */
    public static float getSmallFontSize(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	switch (Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_small_font_size), "1"))) {
    	case 0: return 12.0f;
    	case 1: return 14.0f;
    	case 2: return 16.0f;
    	case 3: return 18.0f;
    	case 4: return 20.0f;
    	case 5: return 25.0f;
    	case 6: return 30.0f;
    	default: return 16.0f;
    	}
    }
    
    /**
     * Under SettingCache a fixed 600 is returned. Otherwise the stored string, or the
     * default_refresh_interval resource, is parsed. getUpdateIntervalSeconds maps this result to a
     * longer interval.
     */
    public static int getRefreshIntervalSetting(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return 600;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return Integer.parseInt(prefs.getString(
        			context.getResources().getString(R.string.prefs_refresh_interval), 
        			context.getResources().getString(R.string.default_refresh_interval)));
    	}
    }

    /**
     * Stored with putFloat, so the key holds a float and must only be read back with getFloat, as
     * getFontScale does.
     */
    static void setFontScale(Context context, float value)
    {    	
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putFloat(context.getResources().getString(R.string.prefs_font_scale), value);
        PlatformCompat.getInstance().saveEditor(editor);
    }

    /**
     * Returns 1.0f, an unchanged scale, when no scale has been stored.
     */
    static float getFontScale(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getFloat(context.getResources().getString(R.string.prefs_font_scale), 1.0f);
    }

	// maps the refresh interval setting to a longer update interval
	public static int getUpdateIntervalSeconds(Context context)
	{
		// The first three cases give 72 times the setting: 300 gives 21600, 600 gives 43200 and
		// 900 gives 64800. 1200 and 1800 both give 86400, and any other setting gives 3600. Under
		// SettingCache the setting is forced to 600, so the result is 43200.
		switch (getRefreshIntervalSetting(context)) {
		case 300:
			return 21600;
		case 600:
			return 43200;
		case 900:
			return 64800;
		case 1200:
		case 1800:
			return 86400;
		default:
			return 3600;
		}		
	}
    
    /**
     * Returns the string stored under the prefs_theme key, or the default_theme resource when that
     * key is absent.
     */
    public static String getRecordingsDir(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getString(context.getResources().getString(R.string.prefs_theme), context.getResources().getString(R.string.default_theme));
    }

    /**
     * Returns the string stored under the prefs_layout key, or the default_layout resource when
     * that key is absent.
     */
    public static String getLogDir(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getString(context.getResources().getString(R.string.prefs_layout), context.getResources().getString(R.string.default_layout));
    }

    /**
     * Returns the string stored under the prefs_skin key, or the default_skin resource when that
     * key is absent.
     */
    public static String getBackupDir(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getString(context.getResources().getString(R.string.prefs_skin), context.getResources().getString(R.string.default_skin));
    }

    /**
     * Under SettingCache a fixed 60 is returned. Otherwise the stored string, defaulting to "60",
     * is parsed. setupDataPreferences flags values below 30 with a red warning summary.
     */
    static int getIntervalMinutes(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return 60;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_interval_minutes), "60"));
    	}
    }
    
    /**
     * Under SettingCache a fixed 10 is returned. Otherwise the stored string, defaulting to "5",
     * is parsed. setupDataPreferences flags values below 5 with a red warning summary.
     */
    static int getRetryCount(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return 10;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_retry_count), "5"));
    	}
    }
    
    /**
     * Builds a ParameterSpec from the stored string, or from "" when nothing is stored.
     * setParamSpec writes the toString form, so the two methods round-trip through that text.
     */
    static ParameterSpec getParamSpec(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return new ParameterSpec(prefs.getString(context.getResources().getString(R.string.prefs_param_spec), ""));
    }
    
    static void setParamSpec(Context context, ParameterSpec value)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_param_spec), value.toString());
        PlatformCompat.getInstance().saveEditor(editor);
    }

    /**
     * A missing key and an unparsable value both read as 0. setupGovernorPreferences may store ""
     * in this list when the old value is no longer offered; parsing "" throws and is caught, so
     * that case also reads back as 0.
     */
    static int getMaxFreqLimit(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_max_freq_limit), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * Same fallback to 0 as getMaxFreqLimit. A nonzero value counts in isAnyFeatureEnabled and
     * needsBackgroundService, and it is also required before setupGovernorPreferences enables the
     * maximum frequency list.
     */
    static int getMinFreqLimit(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_min_freq_limit), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * A stored "0" is turned into "", which is also the value of the first governor entry that
     * setupGovernorPreferences builds. An empty result is what isAnyFeatureEnabled and
     * needsBackgroundService test against. compareTo returning 0 means the two strings are equal.
     */
    static String getGovernorSetting(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	String value = prefs.getString(context.getResources().getString(R.string.prefs_governor), "");
    	if (value.compareTo("0") == 0)
    		value = "";
    	return value;
    }

    /**
     * Like the other frequency getters in this group, this returns 0 for both a missing and an
     * unparsable value. onPause passes the result to GovernorApplyThread.
     */
    public static int getWakeMaxFreq(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_wake_max_freq), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * Reads the wake minimum frequency; a missing or unparsable value gives 0.
     */
    public static int getWakeMinFreq(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_wake_min_freq), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }
    
    /**
     * Reads the sleep maximum frequency; a missing or unparsable value gives 0.
     */
    public static int getSleepMaxFreq(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_sleep_max_freq), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * Reads the sleep minimum frequency; a missing or unparsable value gives 0.
     */
    public static int getSleepMinFreq(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_sleep_min_freq), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * The sleep governor is read as an integer, unlike getGovernorSetting, which returns the
     * governor's name. A missing or unparsable value gives 0.
     */
    public static int getSleepGovernor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_sleep_governor), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }
    
    /**
     * Reads the voltage setting as an integer; a missing or unparsable value gives 0.
     */
    public static int getVoltageSetting(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_voltage), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    static void saveGovernor(Context context, String governor)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// String.valueOf turns null into "null", so the governor passed in should be non-null when
    	// a later read through getSavedGovernor matters.
    	Editor editor = prefs.edit();
    	// The governor in use before the screen-off governor is applied, put back on screen on.
    	editor.putString(context.getResources().getString(R.string.prefs_saved_governor), governor);
        PlatformCompat.getInstance().saveEditor(editor);
    }

    public static String getSavedGovernor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// Returns null when no governor has been saved.
    	return prefs.getString(context.getResources().getString(R.string.prefs_saved_governor), null);
    }

    static void saveMaxFreq(Context context, int freq)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// The frequency is stored as its decimal string, for example 1200000 becomes "1200000", so
    	// getSavedMaxFreq can parse it with the same scheme as the other frequency keys.
    	Editor editor = prefs.edit();
    	// The maximum frequency in use before the screen-off maximum is applied, put back on
    	// screen on.
    	editor.putString(context.getResources().getString(R.string.prefs_saved_max_freq), String.valueOf(freq));
        PlatformCompat.getInstance().saveEditor(editor);
    }

    public static int getSavedMaxFreq(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// 0 means no frequency has been saved.
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_saved_max_freq), "0"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    /**
     * Stored with putInt, unlike most keys in this class, so it must be read with getInt; the
     * default is 0.
     */
    static int getIconStyle(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_icon_style), 0);
    }
    
    static void setIconStyle(Context context, int value)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_icon_style), value);
        PlatformCompat.getInstance().saveEditor(editor);
    }

    /**
     * Returns null, not "", when no page was ever stored, so callers must test for null.
     */
    static String getLastPage(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getString(context.getResources().getString(R.string.prefs_last_page), null);
    }
    
    static void setLastPage(Context context, String value)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_last_page), value);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static boolean isNotifyEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_notify_enabled), true);    	
    }

    static boolean isUpdatesEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_updates_enabled), true);    	
    }

    /**
     * A true value counts in isAnyFeatureEnabled but not in needsBackgroundService.
     */
    static boolean isStartupEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_startup_enabled), false);    	
    }
    
    /**
     * Forced to false under SettingCache; otherwise the stored flag defaults to false.
     */
    static boolean isTweakEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return prefs.getBoolean(context.getResources().getString(R.string.prefs_tweak_enabled), false);
    	}
    }
    
    // converts the old boolean boot flags into the string boot modes
    private static void syncBootModes(Context context) {
    	// Reads all five old boolean flags plus the shared bootScript flag, then writes every key
    	// back as a string mode in a single edit. The mode is "0" when the flag was off, "1" when
    	// it was on, and "2" when it was on and bootScript is also set. For example, boot_sd true
    	// with bootScript false becomes "1". Each key changes type from boolean to string, so the
    	// getters' retry parse then succeeds.
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Resources resources = context.getResources();
    	boolean bootScript = prefs.getBoolean("bootScript", false);
    	boolean bootEnabledA = prefs.getBoolean(resources.getString(R.string.prefs_boot_cpu_online), false);
    	boolean bootEnabledB = prefs.getBoolean(resources.getString(R.string.prefs_boot_cpu), false);
    	boolean bootEnabledC = prefs.getBoolean(resources.getString(R.string.prefs_boot_sd), false);
    	boolean bootEnabledD = prefs.getBoolean(resources.getString(R.string.prefs_boot_autokill), false);
    	boolean bootEnabledE = prefs.getBoolean(resources.getString(R.string.prefs_boot_boost), false);
    	Editor editor = prefs.edit();
    	editor.putString(resources.getString(R.string.prefs_boot_cpu_online), bootEnabledA ? (bootScript ? "2":"1"):"0");
    	editor.putString(resources.getString(R.string.prefs_boot_cpu), bootEnabledB ? (bootScript ? "2":"1"):"0");
    	editor.putString(resources.getString(R.string.prefs_boot_sd), bootEnabledC ? (bootScript ? "2":"1"):"0");
    	editor.putString(resources.getString(R.string.prefs_boot_autokill), bootEnabledD ? (bootScript ? "2":"1"):"0");
    	editor.putString(resources.getString(R.string.prefs_boot_boost), bootEnabledE ? (bootScript ? "2":"1"):"0");
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * getString throws ClassCastException when the key still holds an old boolean. The catch
     * handles that case: syncBootModes rewrites all five boot keys, and the same read is then
     * repeated. A stored "2" is returned as 2, and the key being absent gives 0.
     */
    public static int getBootCpuOnlineMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_cpu_online), "0"));
    	} catch (Exception e) {
        	syncBootModes(context);
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_cpu_online), "0"));
    	}
    }
    
    public static boolean isMonitorEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_monitor), false);
    }
    
    /**
     * Parses the stored string directly, without the convert-and-retry step that the other boot
     * mode getters use.
     */
    static int getBootSysctlMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_sysctl), "0"));
    }
    
    /**
     * While CpuManager.virtuousMode is set, this returns 0 before prefs is touched. In that case
     * the boot CPU mode never counts in isAnyFeatureEnabled, and no conversion takes place.
     * Otherwise it uses the same convert-and-retry step as getBootCpuOnlineMode.
     */
    static int getBootCpuMode(Context context)
    {
    	if (CpuManager.virtuousMode)
    		return 0;
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_cpu), "0"));
    	} catch (Exception e) {
        	syncBootModes(context);
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_cpu), "0"));
    	}
    }
    
    /**
     * Uses the same convert-and-retry step as getBootCpuOnlineMode; a value of exactly 1 counts in
     * isAnyFeatureEnabled.
     */
    static int getBootSdMode(Context context)
    {    	
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_sd), "0"));
    	} catch (Exception e) {
        	syncBootModes(context);
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_sd), "0"));
    	}
    }
    
    /**
     * Uses the same convert-and-retry step as getBootCpuOnlineMode; a value of exactly 1 counts in
     * isAnyFeatureEnabled.
     */
    static int getBootAutoKillMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_autokill), "0"));
    	} catch (Exception e) {
        	syncBootModes(context);
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_autokill), "0"));
    	}
    }
    
    /**
     * Forced to 0 under SettingCache, so boost never counts in isAnyFeatureEnabled then. Otherwise
     * it uses the same convert-and-retry step as the other boot getters.
     */
    static int getBootBoostMode(Context context)
    {
    	if (SettingCache.isEnabled(context)) {
    		return 0;
    	}
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	try {
        		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_boost), "0"));
        	} catch (Exception e) {
        		syncBootModes(context);
        		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_boost), "0"));
        	}
    	}
    }

    /**
     * This key is not one of those syncBootModes handles, so the catch converts it on its own. The
     * old boolean is read inside a guard, and if that read fails too, the flag is treated as off.
     * The string written follows the same rule: "0" for off, "1" for on, and "2" for on with
     * bootScript. For example, an old true with bootScript true is stored as "2" and returned as
     * 2.
     */
    static int getBootCacheCleanerMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boot_cache_cleaner), "0"));
    	} catch (Exception e) {
    		String key = context.getResources().getString(R.string.prefs_boot_cache_cleaner);
    		boolean enabled = false;
    		try {
    			enabled = prefs.getBoolean(key, false);
    		} catch (Exception e2) {}
    		Editor editor = prefs.edit();
    		editor.putString(key, enabled ? (prefs.getBoolean("bootScript", false) ? "2":"1"):"0");
    		PlatformCompat.getInstance().saveEditor(editor);
    		return Integer.parseInt(prefs.getString(key, "0"));
    	}
    }

    static boolean isSmallScreenMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_small_screen), false);
    }

    static boolean isRootChecked(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_root_checked), false);
    }

    /**
     * Together with isHideOther, a true value counts in both isAnyFeatureEnabled and
     * needsBackgroundService.
     */
    static boolean isHideAll(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_hide_all), false);
    }

    static boolean isHideOther(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_hide_other), false);
    }

    static boolean isHideCpu(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_hide_cpu), false);
    }
    
    /**
     * Returns "" when no command is stored. setupDataPreferences attaches an
     * ExclusionResetClickListener to this preference.
     */
    public static String getCustomCommand(Context context) {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getString(context.getString(R.string.prefs_custom_command), "");
    }
    
    public static void setCustomCommand(Context context, String cmd) {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getString(R.string.prefs_custom_command), cmd);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }
    
    /**
     * Any value above 6 is stored and returned as 0. For example, 7 becomes 0, while 6 and below,
     * negatives included, are stored unchanged. The return value is the one actually written, so
     * callers should use it rather than their argument.
     */
    static int setSkinIndex(Context context, int value)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	if (value > 6)
    		value = 0;
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_skin_index), String.valueOf(value));
        PlatformCompat.getInstance().saveEditor(editor);
        return value;
    }
    
    /**
     * Parses the stored string, or the default_skin_index resource when nothing is stored;
     * setSkinIndex always writes a decimal string here.
     */
    static int getSkinIndex(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(
    			prefs.getString(
    					context.getResources().getString(R.string.prefs_skin_index), 
    					context.getResources().getString(R.string.default_skin_index)));
    }
    
    static void setMainSwitch(Context context, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_main_switch), enabled);
        PlatformCompat.getInstance().saveEditor(editor);    
    }
    
    public static boolean isMainSwitchEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_main_switch), false);
    }
    
    static void setSecondarySwitch(Context context, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_secondary_switch), enabled);
        PlatformCompat.getInstance().saveEditor(editor);   
    }
    
    public static boolean isSecondarySwitchEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_secondary_switch), false);
    }

    public static boolean isTertiarySwitchEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_tertiary_switch), false);
    }

    public static boolean isAlarmEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_alarm), false);
    }
    
    public static boolean isNotifyOnBoot(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_notify_on_boot), false);
    }

    /**
     * Forced to false under SettingCache; otherwise the stored flag defaults to false.
     */
    static boolean isCpuAutoStart(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
        	if (prefs == null)
        		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        	return prefs.getBoolean(context.getResources().getString(R.string.prefs_cpu_auto_start), false);
    	}
    }

    public static boolean isBatteryLowAlert(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_battery_low_alert), false);
    }

    public static boolean isDrawerVisible(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_drawer_visible), true);
    }

    /**
     * This flag and the network, call, data and Wi-Fi flags below all read false under
     * SettingCache, whatever is stored. Otherwise each defaults to false.
     */
    public static boolean isBluetoothEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_bluetooth), false);
    	}
    }

    public static boolean isWifiEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_wifi), false);
    	}
    }

    /**
     * Forced to false under SettingCache. Otherwise it defaults to true, unlike the neighbouring
     * flags. setupProPreferences attaches different listeners to this checkbox depending on the
     * same SettingCache test.
     */
    public static boolean isProEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_pro), true);
    	}
    }

    /**
     * Also reads false on SDK levels below 5. In that same case, with SettingCache off,
     * removeUnsupportedPreferences takes the checkbox off the screen.
     */
    public static boolean isBluetoothScanEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context) || !SdkVersion.isSdkAtLeast(5))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_bluetooth_scan), false);
    	}
    }

    public static boolean isNetworkEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_network), false);
    	}
    }

    public static boolean isCallEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_call), false);
    	}
    }

    public static boolean isDataEnabled(Context context)
    {
    	if (SettingCache.isEnabled(context))
    		return false;
    	else {
    		if (prefs == null)
    			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    		return prefs.getBoolean(context.getResources().getString(R.string.prefs_data), false);
    	}
    }

    /**
     * Defaults to true; setDisplayEnabled writes the same key.
     */
    public static boolean isDisplayEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_display), true);
    }
    
    static void setDisplayEnabled(Context context, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_display), enabled);
        PlatformCompat.getInstance().saveEditor(editor);    
    }

    static void setCacheEnabled(Context context, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_cache), enabled);
        PlatformCompat.getInstance().saveEditor(editor);    
    }

    /**
     * Defaults to true; setCacheEnabled writes the same key.
     */
    public static boolean isCacheEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_cache), true);
    }
    
    static boolean isRefreshEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_refresh), true);
    }
    
    /**
     * Reads the default preferences through the given context directly and neither reads nor fills
     * the shared prefs field.
     */
    static boolean isPrefetchEnabled(Context context)
    {
    	return 
    		PreferenceManager.getDefaultSharedPreferences(context).
    		getBoolean(context.getResources().getString(R.string.prefs_prefetch), false); 
    }
    
    static boolean isSoundEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_sound), true);
    }
    
    static boolean isHistoryEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_history), true);
    }
    
    static boolean isExpertMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_expert_mode), false);
    }
    
    static void setTitleColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	// %08X writes the int as unsigned hex padded to 8 digits, so 0xFF202020 becomes
    	// "#FF202020" and 0x00202020 "#00202020". The getters read it back with Color.parseColor, which accepts 6 or 8 hex
    	// digits.
    	editor.putString(context.getResources().getString(R.string.prefs_title_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * The key is the prefs_graph_color string with the widget position appended, so each widget
     * keeps its own color. The value uses the same "#%08X" form as setTitleColor.
     */
    static void setGraphColor(Context context, int pos, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_graph_color) + pos, String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }
    
    static void setHighlightColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_highlight_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setAlertColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_alert_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setBackgroundColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_background_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setTextColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_text_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setSecondaryColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_secondary_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setWarningColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_warning_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setAccentColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_accent_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setDangerColor(Context context, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_danger_color), String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * Parses without a guard, unlike the other color getters, so it depends on values in the
     * setter's "#%08X" form; the default is "#FFAAAAFF".
     */
    static int getTitleColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_title_color), "#FFAAAAFF"));    	
    }

    /**
     * Reads the per-index profile value as a string, defaulting to "0". Like setProfileValue, it
     * fills prefs from the given context rather than from the application context.
     */
    public static int getProfileValue(Context context, int index)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_profile) + index, "0"));
    }
    
    static void setProfileValue(Context context, int index, String value)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
       	Editor editor = prefs.edit();
    	editor.putString(context.getString(R.string.prefs_profile) + index, value);
        PlatformCompat.getInstance().saveEditor(editor);
    }
    
    /**
     * The default "#00000000" parses to 0, the same value returned on a parse failure, so an unset
     * color and an unreadable one look the same to callers.
     */
    public static int getGraphColor(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(
    			prefs.getString(context.getResources().getString(R.string.prefs_graph_color) + pos, "#00000000"));
    	} catch (Exception e) {
    		return 0;
    	}
    }

    static void setSecondaryGraphColor(Context context, int pos, int color)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_secondary_graph_color) + pos, String.format("#%08X", color ) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * Defaults to "#FF00A9FF" per position, but a parse failure returns 0 rather than that
     * default.
     */
    public static int getSecondaryGraphColor(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(
    			prefs.getString(context.getResources().getString(R.string.prefs_secondary_graph_color) + pos, "#FF00A9FF"));
    	} catch (Exception e) {
    		return 0;    		
    	}
    }

    /**
     * On a parse failure this returns the same color as its string default, so callers always get
     * that color unless another valid color is stored.
     */
    static int getTitleHighlightColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_highlight_color), "#FFFFD0A0"));
    	} catch (Exception e) {
    		return 0xFFFFD0A0;    		
    	}
    }

    /**
     * The default and the fallback match, so an unset or unreadable stripe color both give
     * 0xFF202020.
     */
    static int getStripeColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_stripe_color), "#FF202020"));
    	} catch (Exception e) {
    		return 0xFF202020;
    	}
    }

    static int getMarkedColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_marked_color), "#FFA0D0FF"));
    	} catch (Exception e) {
    		return 0xFFA0D0FF;
    	}
    }

    static boolean isContextMenuEnabled(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_context_menu), false);
    }

    /**
     * The default and the fallback match at 0xFFFFA0A0.
     */
    static int getAlertColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_alert_color), "#FFFFA0A0"));
    	} catch (Exception e) {
    		return 0xFFFFA0A0;    		
    	}
    }

    /**
     * The default and the fallback match at 0xFF202020.
     */
    static int getBackgroundColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_background_color), "#FF202020"));
    	} catch (Exception e) {
    		return 0xFF202020;    		
    	}
    }

    /**
     * Unset text defaults to "#FF33B5E5", but a value that fails to parse returns 0xFFB0FFB0, so
     * the two cases give different colors.
     */
    static int getTextColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_text_color), "#FF33B5E5"));
    	} catch (Exception e) {
    		return 0xFFB0FFB0;    		
    	}
    }

    /**
     * The default and the fallback match at 0xFF6060FF; the same pattern holds for the accent,
     * warning and danger colors that follow.
     */
    static int getSecondaryColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_secondary_color), "#FF6060FF"));
    	} catch (Exception e) {
    		return 0xFF6060FF;    		
    	}
    }

    static int getAccentColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_accent_color), "#FF60FF60"));
    	} catch (Exception e) {
    		return 0xFF60FF60;    		
    	}
    }

    static int getWarningColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_warning_color), "#FFFFC060"));
    	} catch (Exception e) {
    		return 0xFFFFC060;    		
    	}
    }

    static int getDangerColor(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	try {
    		return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_danger_color), "#FFFF6060"));
    	} catch (Exception e) {
    		return 0xFFFF6060;    		
    	}
    }
    
    /**
     * Stored with putInt under prefs_graph_max plus the position. saveCurrentValues later copies
     * it into the unsuffixed key as a string.
     */
    static void setGraphMax(Context context, int pos, int max)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_graph_max) + pos, max);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setGraphMin(Context context, int pos, int min)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_graph_min) + pos, min);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * Parses a per-position string, defaulting to "0". setBoostLevel stores its argument
     * unchanged, so only decimal strings can be read back.
     */
    public static int getBoostLevel(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_boost_level) + pos, "0"));
    }

    public static void setBoostLevel(Context context, int pos, String level)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_boost_level) + pos, level);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * Defaults to "2" per position; the value is stored as a string by setBarStyle.
     */
    public static int getBarStyle(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(
    		prefs.getString(context.getResources().getString(R.string.prefs_bar_style) + pos, "2"));    	
    }
    
    /**
     * An int per position, defaulting to 9; setGraphMin's counterpart defaults to 6.
     */
    public static int getGraphMax(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_graph_max) + pos, 9);    	
    }

    public static int getGraphMin(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_graph_min) + pos, 6);    	
    }
    
    static void setGraphScale(Context context, int pos, int scale)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_graph_scale) + pos, scale);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * An int per position, defaulting to 8. setupWidgetPreferences uses it as an index into
     * pmw_widget.statusIcons, skipping only -1, so any stored value other than -1 must be a valid
     * index there.
     */
    public static int getGraphScale(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_graph_scale) + pos, 8);    	
    }

    static void setGraphWidth(Context context, int pos, int width)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_graph_width) + pos, width);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * An int per position, defaulting to 3. For the big layouts, setupWidgetPreferences uses it as
     * a pmw_widget.statusIcons index unless it is -1.
     */
    public static int getGraphWidth(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_graph_width) + pos, 3);    	
    }

    // no preference screen offers the level icon, so widgets keep the first one
    public static int getLevelIcon(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_level_icon) + pos, 0);
    }

    static void setGraphHeight(Context context, int pos, int height)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putInt(context.getResources().getString(R.string.prefs_graph_height) + pos, height);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * An int per position, defaulting to 6. setupWidgetPreferences uses it as the second index
     * into pmw_widget.imageIds[3] with no -1 check.
     */
    public static int getGraphHeight(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getInt(context.getResources().getString(R.string.prefs_graph_height) + pos, 6);    	
    }

    /**
     * This getter and the display, refresh level, color, format and align getters below each parse
     * a per-position string that their setter stores unchanged. The defaults are "1", "0", "5",
     * "0", "1" and "0".
     */
    public static int getLegendMode(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_legend_mode) + pos, "1"));    	    	
    }

    static void setBarStyle(Context context, int pos, String style)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_bar_style) + pos, style);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    static void setLegendMode(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_legend_mode) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }
    
    public static int getDisplayMode(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_display_mode) + pos, "0"));
    }

    static void setDisplayMode(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_display_mode) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static int getRefreshLevel(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_refresh_level) + pos, "5"));    	    	
    }

    static void setRefreshLevel(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_refresh_level) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static int getColorMode(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_color_mode) + pos, "0"));
    }

    static void setColorMode(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_color_mode) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static int getFormatMode(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_format_mode) + pos, "1"));
    }

    static void setFormatMode(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_format_mode) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static int getAlignMode(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_align_mode) + pos, "0"));
    }

    static void setAlignMode(Context context, int pos, String mode)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_align_mode) + pos, mode);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * Stores the state as a decimal string under prefs_boot_state plus the position, which makes
     * getBootState's "-1" default stop applying to that position.
     */
    static void setBootState(Context context, int pos, int state)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	Editor editor = prefs.edit();
    	editor.putString(context.getString(R.string.prefs_boot_state) + pos, String.valueOf(state) );
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    /**
     * A "-1" result means this position has no new-style value yet. In that case the old boolean
     * key decides: false or missing gives 1, and true gives 0. For example, position 5 with no new
     * key and an old flag of true returns 0. Any stored new-style value is returned unchanged.
     */
    public static int getBootState(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String pk = context.getString(R.string.prefs_boot_state) + pos;
    	int bootState = Integer.parseInt(prefs.getString(pk, "-1"));
    	if (bootState != -1)
    		return bootState;
    	// no value yet: fall back to the older boolean setting
    	if (!prefs.getBoolean(context.getString(R.string.prefs_boot_state_old) + pos, false))
            return 1; 
    	return 0;
    }

    /**
     * Writes a per-position boolean; getFlagAt reads it back with false as the default.
     */
    static void setFlagAt(Context context, int pos, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_flag) + pos, enabled);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static boolean getFlagAt(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_flag) + pos, false);    	
    }
    
    /**
     * Writes a per-position boolean; getAltFlagAt reads it back with false as the default.
     */
    static void setAltFlagAt(Context context, int pos, boolean enabled)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putBoolean(context.getResources().getString(R.string.prefs_alt_flag) + pos, enabled);
        PlatformCompat.getInstance().saveEditor(editor);    	
    }

    public static boolean getAltFlagAt(Context context, int pos)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	return prefs.getBoolean(context.getResources().getString(R.string.prefs_alt_flag) + pos, false);    	
    }

    /**
     * When sampling is off, the result is 0f. When it is on, the default, the stored index maps to
     * 0.001, 0.005, 0.01, 0.05, 0.1, 0.5, 1, 5, 10 or 20 for indexes 0 to 9. The default index "2"
     * gives 0.01f. An index outside 0 to 9 falls through the switch and also gives 0f.
     */
    static float getSampleInterval(Context context) {
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		if (prefs.getBoolean(context.getResources().getString(R.string.prefs_sampling_enabled), true)) {
			switch (Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_sample_interval), "2"))) {
				case 0: return 0.001f;
				case 1: return 0.005f;
				case 2: return 0.01f;
				case 3: return 0.05f;
				case 4: return 0.1f;
				case 5: return 0.5f;
				case 6: return 1f;
				case 7: return 5f;
				case 8: return 10f;
				case 9: return 20f;
			}
    	}
    	return 0f;
    }
    
	/**
	 * Returns at once; the join and write happen on a new SettingsSaveThread.
	 */
	public static void saveTweakListAsync(Context context, ArrayList<String> tweaks)
	{
		new SettingsSaveThread(context, tweaks).start();
	}

	// stores the entries joined with ';'
	static void saveTweakList(Context context, ArrayList<String> tweaks)
	{
		// Concatenates each entry with a trailing ';'. For example, ["a", "b"] becomes "a;b;" and,
		// after the trim below, "a;b".
		String s = "";
		int size = tweaks.size();
		for (int i = 0; i < size; i++)
			s = s + tweaks.get(i) + ";";
		// Drops the final ';'. An empty list skips this and stores "", which getTweakList reads
		// back as an empty list.
		if (tweaks.size() != 0)
			s = s.substring(0, s.length() - 1);
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_tweak_list), s);
        PlatformCompat.getInstance().saveEditor(editor);
	}
		
	public static ArrayList<String> getTweakList(Context context)
	{
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// String.split on "" returns one empty element, which the loop below skips, so an unset
		// list gives an empty result. An entry that contains ';' comes back as several entries.
		String tweaks = prefs.getString(context.getResources().getString(R.string.prefs_tweak_list), "");
		String[] tweakList = tweaks.split(";");
		ArrayList<String> result = new ArrayList<String> ();
		// skip empty entries
	    for (String plugin : tweakList) {
	    	if (!plugin.equals(""))
	    		result.add(plugin);
	    }
	    return result;
	}

	/**
	 * Starts a SettingsReloadThread rather than the SettingsSaveThread the tweak list uses, and
	 * returns immediately.
	 */
	public static void saveIgnoredListAsync(Context context, ArrayList<String> ignored)
	{
		new SettingsReloadThread(context, ignored).start();
	}

	// stores the entries joined with ';'
	static void saveIgnoredList(Context context, ArrayList<String> ignored)
	{
		// Uses the same ';' join and trailing-separator trim as saveTweakList; an empty list
		// stores "".
		String s = "";
		int size = ignored.size();
		for (int i = 0; i < size; i++)
			s = s + ignored.get(i) + ";";
		if (ignored.size() != 0)
			s = s.substring(0, s.length() - 1);
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	Editor editor = prefs.edit();
    	editor.putString(context.getResources().getString(R.string.prefs_ignored_list), s);
        PlatformCompat.getInstance().saveEditor(editor);
	}
		
	public static ArrayList<String> getIgnoredList(Context context)
	{
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// context.getString resolves the same resource as getResources().getString. Splitting and
		// skipping empty entries work as in getTweakList.
		String ignored = prefs.getString(context.getString(R.string.prefs_ignored_list), "");
		String[] ignoredList = ignored.split(";");
		ArrayList<String> result = new ArrayList<String> ();
		// skip empty entries
	    for (String plugin : ignoredList) {
	    	if (plugin != null && !plugin.equals(""))
	    		result.add(plugin);
	    }
	    return result;
	}

    /**
     * Stored as a string, defaulting to "0". formatTemperature treats 1 as Fahrenheit, 2 as Kelvin
     * and any other value as Celsius. Like the profile accessors, it fills prefs from the given
     * context.
     */
    public static int getTempUnitMode(Context context)
    {
    	if (prefs == null)
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Integer.parseInt(prefs.getString(context.getString(R.string.prefs_temp_unit), "0"));
    }
    
    /**
     * Works in integer tenths of a degree, so the converted units show one decimal place. Celsius
     * is printed from the float as it is.
     */
    public static String formatTemperature(Context context, float temp) {
		switch (getTempUnitMode(context)) {
		case 1: // fahrenheit
	    	// The cast truncates toward zero, and so does the integer division. 25.0 gives 250,
	    	// then 9 * 250 / 5 = 450, plus 320 gives 770, shown as 77.0. 25.1 gives 2259 / 5 =
	    	// 451, then 771, shown as 77.1 instead of 77.18.
	    	int tf = (int)(temp * 10f);
	    	tf = ((9 * tf) / 5) + 320;
			return String.valueOf(tf / 10f) + "\u00baF";
		case 2: // kelvin
	    	int tk = (int)(temp * 10f);
	    	// Adds 273.1 in tenths. For example, 25.0 gives 250 + 2731 = 2981, shown as 298.1.
	    	tk = tk + 2731;
			return String.valueOf(tk / 10f) + "\u00baK";
		default: // celsius
			return String.valueOf(temp) + "\u00baC";
		}	    	
    }
    
    /**
     * The same arithmetic and suffixes as formatTemperature, but the unit is passed in rather than
     * read from the preferences.
     */
    public static String formatTemperatureFor(int unit, float temp) {
		switch (unit) {
		case 1: // fahrenheit
	    	int tf = (int)(temp * 10f);
	    	tf = ((9 * tf) / 5) + 320;
			return String.valueOf(tf / 10f) + "\u00baF";
		case 2: // kelvin
	    	int tk = (int)(temp * 10f);
	    	tk = tk + 2731;
			return String.valueOf(tk / 10f) + "\u00baK";
		default: // celsius
			return String.valueOf(temp) + "\u00baC";
		}	    	
    }

    /**
     * Returns the same numbers formatTemperatureFor prints, as a float. For example, -10.0 with
     * unit 1 gives -100, then -180 + 320 = 140, which returns 14.0f.
     */
    public static float convertTemperature(int unit, float temp) {
		switch (unit) {
		case 1: // fahrenheit
	    	int tf = (int)(temp * 10f);
	    	tf = ((9 * tf) / 5) + 320;
			return tf / 10f;
		case 2: // kelvin
	    	int tk = (int)(temp * 10f);
	    	tk = tk + 2731;
			return tk / 10f;
		default: // celsius
			return temp;
		}	    	
    }

    /**
     * Performs the conversion in one expression per unit and yields the same values as
     * convertTemperature. For example, 36.6 with unit 2 gives 2731 plus the truncated tenths,
     * divided by 10.
     */
    public static float convertTemperatureAlt(int unit, float temp) {
		switch (unit) {
		case 1: // fahrenheit
	    	int tf = (int)(10 * temp);
			return (((9 * tf) / 5) + 320) / 10f;
		case 2: // kelvin
			return (2731 + (int)(10 * temp)) / 10f;
		default: // celsius
			return temp;
		}	    	
    }

	/**
	 * A static entry point that runs the private copy on a given activity.
	 */
	static void saveCurrentValues(pmw_settings where, SharedPreferences preferences) {
		where.saveCurrentValues(preferences);
	}

	// copies the per-widget values into the plain keys shown by the preference screen
	private void saveCurrentValues(SharedPreferences preferences) {
		// Writes nothing when preferences, the editor or the resources are null. Each value is
		// read through its per-widget getter for widgetId. Values held there as ints are written
		// under the plain key as strings, which is how list and text preferences persist them. All
		// copies go through one editor and one save. onCreate runs this before inflating the
		// widget XML, so those preferences load the copied values.
		if (preferences != null) {
	    	Editor editor = preferences.edit();
			
	    	if (editor != null) {
	        	Resources resources = getResources();
	        	if (resources != null) {
			    	editor.putString(resources.getString(R.string.prefs_graph_max), String.valueOf(pmw_settings.getGraphMax(this, widgetId)));
			    	editor.putBoolean(resources.getString(R.string.prefs_alt_flag), pmw_settings.getAltFlagAt(this, widgetId));
			    	editor.putString(resources.getString(R.string.prefs_graph_min), String.valueOf(pmw_settings.getGraphMin(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_graph_scale), String.valueOf(pmw_settings.getGraphScale(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_graph_height), String.valueOf(pmw_settings.getGraphHeight(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_bar_style), String.valueOf(pmw_settings.getBarStyle(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_legend_mode), String.valueOf(pmw_settings.getLegendMode(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_display_mode), String.valueOf(pmw_settings.getDisplayMode(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_refresh_level), String.valueOf(pmw_settings.getRefreshLevel(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_align_mode), String.valueOf(pmw_settings.getAlignMode(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_format_mode), String.valueOf(pmw_settings.getFormatMode(this, widgetId)));
			    	editor.putString(resources.getString(R.string.prefs_color_mode), String.valueOf(pmw_settings.getColorMode(this, widgetId)));
			        editor.putString(resources.getString(R.string.prefs_boot_state), String.valueOf(pmw_settings.getBootState(this, widgetId)));
			        editor.putBoolean(resources.getString(R.string.prefs_flag), pmw_settings.getFlagAt(this, widgetId));
			        
			        editor.putString(resources.getString(R.string.prefs_boost_level), String.valueOf(pmw_settings.getBoostLevel(this, widgetId)));
			        // Passes instance rather than this. Both refer to the same activity once
			        // onCreate has assigned instance.
			        editor.putString(this.getString(R.string.prefs_profile), String.valueOf(pmw_settings.getProfileValue(instance, widgetId)));
	
			    	PlatformCompat.getInstance().saveEditor(editor);
		        }
	    	}
	   	}
	}

	// removes entry "7" (negative value lists) or "8" (other lists) when present
 	private static void filterEntries(ListPreference resource) {
 		// A list counts as a temperature-unit list when its first value parses to a negative int;
 		// such a list drops "7", and any other list drops "8". For example, values "-1", "0", ...
 		// "7" lose the "7" entry and its label, and the rest keep their order. The first value
 		// must be numeric.
 		int i = 0;
 		CharSequence[] oldEntries = resource.getEntries();
 		CharSequence[] oldValues = resource.getEntryValues();
 		String currentValue = resource.getValue();
        boolean isTemperatureUnit = Integer.parseInt((String) oldValues[0]) < 0;
 		boolean temperatureFound = false;
        // This only records whether the value to drop is present; when it is absent, the list and
        // its value are left untouched.
        for (i = 0; i < oldValues.length; i++) {
        	if (oldValues[i].equals("7") && isTemperatureUnit)
        		temperatureFound = true;
        	if (oldValues[i].equals("8") && !isTemperatureUnit)
        		temperatureFound = true;	                
        }
        if (temperatureFound) {
	        // The new arrays have room for exactly one entry fewer, so the value to drop must
	        // occur once in the list.
	        CharSequence[] newEntries = new CharSequence[oldEntries.length - 1];
	        CharSequence[] newValues = new CharSequence[oldValues.length - 1];
	        int j = 0;
	        if (isTemperatureUnit) {
		        for (i = 0; i < oldEntries.length; i++) {
		        	if (!oldValues[i].equals("7")) {
		        		newEntries[j] = oldEntries[i];
		        		newValues[j] = oldValues[i];
		        		j += 1;
		        	}
		        }
	        } else {
		        for (i = 0; i < oldEntries.length; i++) {
		        	if (!oldValues[i].equals("8")) {
		        		newEntries[j] = oldEntries[i];
		        		newValues[j] = oldValues[i];
		        		j += 1;
		        	}
		        }
	        }
	        resource.setEntries(newEntries);
	    	resource.setEntryValues(newValues);
	    	// If the stored value was the dropped one, or there was none, the list falls back to
	    	// "0". Exceptions from this step are ignored.
	    	try {
	    		if (currentValue == null || resource.findIndexOfValue(currentValue) == -1)
	    			resource.setValue("0");
	    	} catch (Exception e) {}
        }
		
	}

	/**
	 * A static entry point that runs the private widget setup on a given activity.
	 */
	static void setupWidgetPreferences(pmw_settings where, PreferenceScreen rootPref, AppWidgetProviderInfo info) {
		where.setupWidgetPreferences(rootPref, info);
	}

	/**
	 * Wires the widget preferences loaded for the current layout. Display, refresh, icon and
	 * secondary color apply to the big layouts; bar, legend, color, align and format apply to the
	 * others whenever info is known. The remaining preferences are wired for every layout.
	 * Summaries and dialog icons come from the per-widget getters for widgetId, and each listener
	 * receives this activity.
	 */
	private void setupWidgetPreferences(PreferenceScreen rootPref, AppWidgetProviderInfo info) {
        
		if (rootPref != null) {
	        // Runs only for the big and big graphic layouts, so a null info skips the block.
	        if (info != null && (info.initialLayout == R.layout.widget_main_big
	        		|| info.initialLayout == R.layout.widget_main_big_graphic)) {
	    		Preference pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_display_mode));    		    
	    		pref.setOnPreferenceChangeListener(new SettingsStringChangeListener(this));
	           	                	
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_refresh_level));    		    
	       		pref.setOnPreferenceChangeListener(new FieldStringChangeListener(this));
	       		// The local hasVoltage holds CpuManager.hasTempSensor(). Without a sensor, the
	       		// refresh level and display mode lists each go through filterEntries, which drops
	       		// one value from each.
	       		boolean hasVoltage = 
		       		CpuManager.hasTempSensor();
	    		if (!hasVoltage) {
		           	filterEntries((ListPreference)pref);
		    		pref = rootPref.findPreference(getResources().
		    				getText(R.string.prefs_display_mode));
	    			filterEntries((ListPreference)pref);
	    		}	    	
	    	            	               	
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_graph_width));
	
	    		// show the selected icon in the dialog
	       		int iconStyle = pmw_settings.getGraphWidth(this, widgetId);
	       		// Any index other than -1 is looked up in pmw_widget.statusIcons and shown as the
	       		// dialog icon.
	       		if (iconStyle != -1) {
	       			((ListPreference)pref).setDialogIcon(
	       				getResources().getDrawable(pmw_widget.statusIcons[iconStyle]));
	       		}
	       		pref.setOnPreferenceChangeListener(new WidgetIconTopChangeListener(this, pref));
	
	    		// Only the big graphic layout has the secondary graph color. Its summary is the
	    		// sample text tinted with this widget's current color, and clicking it opens a
	    		// color picker through ColorPickerClickListener.
	    		if (info.initialLayout == R.layout.widget_main_big_graphic) {
	           		pref = rootPref.findPreference(getResources().
	           				getText(R.string.prefs_secondary_graph_color));
	           		Spannable summary = new SpannableString(getResources().getString(R.string.color_sample_text));
	           		summary.setSpan(
	           				new ForegroundColorSpan(
	           						pmw_settings.getSecondaryGraphColor(this, widgetId)), 
	           				0, summary.length(), 0);
	           		pref.setSummary(summary);
	           		SecondaryGraphColorPickListener listener = new SecondaryGraphColorPickListener(this, pref);
	           		pref.setOnPreferenceClickListener(new ColorPickerClickListener(this, listener));
	    		}        		
			}
	        
    		// The profile list may be missing from the inflated XML, so it is null-checked. When
    		// present, it is set from the per-widget value before its listener is attached.
    		ListPreference pref2 = (ListPreference)rootPref.findPreference(getString(R.string.prefs_profile));
    		if (pref2 != null) {
    			pref2.setValue(String.valueOf(pmw_settings.getProfileValue(this, widgetId)));
    			pref2.setOnPreferenceChangeListener(new StringPrefChangeListener(this));
    		}

			Preference pref = rootPref.findPreference(getResources().
					getText(R.string.prefs_graph_color));    		    
	       	// The graph color preference is optional. When present, its summary sample is tinted
	       	// with the widget's graph color and its click listener wraps a GraphColorPickListener.
	       	if (pref != null) {
				Spannable summary = new SpannableString(getResources().getString(R.string.color_sample_text));
				summary.setSpan(
						new ForegroundColorSpan(
								pmw_settings.getGraphColor(this, widgetId)), 
								0, summary.length(), 0);
				pref.setSummary(summary);
		  	    GraphColorPickListener pickListener = 
		    		new GraphColorPickListener(this, pref);
		    	pref.setOnPreferenceClickListener(new GraphColorDialogListener(this, pickListener));
	       	}

			pref = rootPref.findPreference(getString(R.string.prefs_icon_packs));
			if (pref != null)
				pref.setOnPreferenceClickListener(new IconPackageClickListener(this));
	    	
			// Runs for any known layout other than the big graphic one. A null info skips the
			// block, as in the branch above.
			if (info != null && (info.initialLayout != R.layout.widget_main_big_graphic)) {
				pref = rootPref.findPreference(getResources().
						getText(R.string.prefs_graph_scale));    		    
				if (pref != null) {
		       		int scale = pmw_settings.getGraphScale(this, widgetId);
		       		if (scale != -1) {
		       			((ListPreference)pref).setDialogIcon(
		       				getResources().getDrawable(pmw_widget.statusIcons[scale]));
		       		}
		       		pref.setOnPreferenceChangeListener(new WidgetIconChangeListener(this, pref));
				}
	       			    		
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_boost_level));
	    		// On SDK levels below 7, the boost level preference is disabled and removed from
	    		// the screen instead of getting a listener.
	    		if (SdkVersion.isSdkAtLeast(7))
	    			pref.setOnPreferenceChangeListener(new StringPrefListenerB(this));
	    		else {
	    			pref.setEnabled(false);
	    			rootPref.removePreference(pref);
	    		}
	
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_bar_style));    		    
	       		pref.setOnPreferenceChangeListener(new StringPrefListenerC(this));
	
	       		pref = rootPref.findPreference(getResources().
	       				getText(R.string.prefs_legend_mode));    		    
	       		pref.setOnPreferenceChangeListener(new StringPrefListenerD(this));
	       		
	       		pref = rootPref.findPreference(getResources().
	       				getText(R.string.prefs_color_mode));    		    
	       		pref.setOnPreferenceChangeListener(new StringPrefListenerG(this));
	       		
	       		boolean hasVoltage = 
		       		CpuManager.hasTempSensor();
	    		// With no temperature sensor, the legend, bar style and color mode lists each lose
	    		// their extra entry through filterEntries, after their listeners are attached.
	    		if (!hasVoltage) {
		    		pref = rootPref.findPreference(getResources().
		    				getText(R.string.prefs_legend_mode));
	       			filterEntries((ListPreference)pref);
		    		pref = rootPref.findPreference(getResources().
	           				getText(R.string.prefs_bar_style));
	       			filterEntries((ListPreference)pref);
		       		pref = rootPref.findPreference(getResources().
		       				getText(R.string.prefs_color_mode));    		    
	       			filterEntries((ListPreference)pref);
	       		}
	       		
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_align_mode));
	    		pref.setOnPreferenceChangeListener(new StringPrefListenerI(this));
	
	    		pref = rootPref.findPreference(getResources().
	    				getText(R.string.prefs_format_mode));    		    
	       		pref.setOnPreferenceChangeListener(new StringPrefListenerH(this));
	    	}
				
    		// Shows imageIds[3] at the widget's graph height as the dialog icon. For example, the
    		// default height 6 picks imageIds[3][6].
    		pref = rootPref.findPreference(getResources().
    				getText(R.string.prefs_graph_height));
    		// show the selected image in the dialog
    		((ListPreference)pref).setDialogIcon(
    				getResources().getDrawable(
    					pmw_widget.imageIds[3][pmw_settings.getGraphHeight(this, widgetId)]));
    		pref.setOnPreferenceChangeListener(new WidgetBackgroundChangeListener(this, pref));

    		// Reads getBootState for the widget to set both the value and the summary: 0 shows the
    		// off summary, and any other state shows the on summary.
    		ListPreference pref3 = (ListPreference)rootPref.findPreference(getString(R.string.prefs_boot_state));
    		pref3.setValue(String.valueOf(pmw_settings.getBootState(this, widgetId)));
    		if (pmw_settings.getBootState(this, widgetId) == 0)
    			pref3.setSummary(R.string.boot_state_off_summary);
    		else pref3.setSummary(R.string.boot_state_on_summary);
    		pref3.setOnPreferenceChangeListener(new WidgetLabelChangeListener(this, pref3));
    		
    		pref = rootPref.findPreference(getResources().
    				getText(R.string.prefs_flag));
    		pref.setOnPreferenceChangeListener(new BooleanPrefListenerA(this));
    		
    		pref = rootPref.findPreference(getResources().
    				getText(R.string.prefs_alt_flag));
    		pref.setOnPreferenceChangeListener(new BooleanPrefListenerB(this));

       		// Both listeners are attached last, after the plain keys were filled by
       		// saveCurrentValues in onCreate.
       		pref = rootPref.findPreference(getResources().
       				getText(R.string.prefs_graph_max));
       		pref.setOnPreferenceChangeListener(new IntPrefListenerC(this));
	        
       		pref = rootPref.findPreference(getResources().
       				getText(R.string.prefs_graph_min));
       		pref.setOnPreferenceChangeListener(new IntPrefListenerD(this));
		}
	}
                    
    /**
     * A static entry point that runs the private CPU setup on a given activity.
     */
    static void setupCpuPreferences(pmw_settings where, PreferenceScreen screen) {
		where.setupCpuPreferences(screen);
	}

	/**
	 * Sets up the seven boot lists and the monitor checkbox. It chooses their entries according to
	 * whether /system/etc/init.d exists, shows the current entry as each summary and attaches a
	 * change listener to each. A missing su binary then disables all seven lists.
	 */
	private void setupCpuPreferences(PreferenceScreen screen) {
		CpuManager cpu = new CpuManager(this, true);
        SysctlScriptGenerator sysctl = new SysctlScriptGenerator(this);
        boolean VirtuousMode = CpuManager.virtuousMode;

    			// region Setup frequency boot list
    			int[] frequencies = cpu.getAvailableFreqs();
    			String[] frequencyNames = new String[frequencies.length + 1];
    			String[] frequencyValues = new String[frequencies.length + 1];
    			int ipos = 0;
    			frequencyNames[ipos] = "No frequency changes";
    			frequencyValues[ipos] = "0";
    			ipos += 1;
    			for (int freq : frequencies) {
    				frequencyNames[ipos] = Formatter.formatFrequency(freq);
    				frequencyValues[ipos] = String.valueOf(freq);
    				ipos += 1;
    			}
    			// endregion
    			
    			pmw_settings.getBootCpuMode(this);

		    	ListPreference fl = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_cpu));
		    	ListPreference fl2 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_boost));
		    	ListPreference fl3 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_cpu_online));
		    	ListPreference fl4 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_sd));
		    	ListPreference fl5 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_autokill));
		    	ListPreference fl6 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_cache_cleaner));
		    	ListPreference fl7 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_boot_sysctl));
		    	CheckBoxPreference cpref = 
	        		(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_monitor));
		    	// Without the virtuous support reported by CpuManager, the monitor checkbox is
		    	// disabled, unchecked and removed from the screen. It still gets its change
		    	// listener afterwards.
		    	if (cpref != null) {
			    	if (!CpuManager.virtuousPresent) {
			    		cpref.setEnabled(false);
			    		cpref.setChecked(false);
			    		cpref.setSummaryOn(R.string.monitor_unavailable_summary);
			    		cpref.setSummaryOff(R.string.monitor_unavailable_summary);
			    		screen.removePreference(cpref);
			    	}
			    	cpref.setOnPreferenceChangeListener(new OverclockFlagChangeListener(this, fl, cpu));
			    }
		    	
			    // In virtuous mode, the boot CPU list shows the virtuous summary and is reset to
			    // "0" and disabled when voltage control is unsupported. Outside that mode it
			    // always gets the normal summary and stays enabled.
			    if (VirtuousMode) {
			    	fl.setSummary(R.string.cpu_boot_virtuous_summary);
		    		if (!CpuManager.isVoltageControlSupported()) {
			    		fl.setEnabled(false);
			    		fl.setValue("0");
		    		}
			    } else {
			    	fl.setSummary(R.string.cpu_boot_summary);
			    	fl.setEnabled(true);
			    }
			    // All seven lists get the same entry set: ScriptEntries.noInitLabels and
			    // noInitValues when the init.d directory is absent, and initLabels and initValues
			    // when it exists.
			    if (!new File("/system/etc/init.d").exists()) {
		    		fl7.setEntries(ScriptEntries.noInitLabels);
		    		fl7.setEntryValues(ScriptEntries.noInitValues);
		    		fl.setEntries(ScriptEntries.noInitLabels);
		    		fl.setEntryValues(ScriptEntries.noInitValues);
		    		fl3.setEntries(ScriptEntries.noInitLabels);
		    		fl3.setEntryValues(ScriptEntries.noInitValues);
		    		fl4.setEntries(ScriptEntries.noInitLabels);
		    		fl4.setEntryValues(ScriptEntries.noInitValues);
		    		fl2.setEntries(ScriptEntries.noInitLabels);
		    		fl2.setEntryValues(ScriptEntries.noInitValues);
		    		fl5.setEntries(ScriptEntries.noInitLabels);
		    		fl5.setEntryValues(ScriptEntries.noInitValues);
		    		fl6.setEntries(ScriptEntries.noInitLabels);
		    		fl6.setEntryValues(ScriptEntries.noInitValues);
		    	} else {
		    		fl7.setEntries(ScriptEntries.initLabels);
		    		fl7.setEntryValues(ScriptEntries.initValues);
		    		fl.setEntries(ScriptEntries.initLabels);
		    		fl.setEntryValues(ScriptEntries.initValues);
		    		fl3.setEntries(ScriptEntries.initLabels);
		    		fl3.setEntryValues(ScriptEntries.initValues);
		    		fl4.setEntries(ScriptEntries.initLabels);
		    		fl4.setEntryValues(ScriptEntries.initValues);
		    		fl2.setEntries(ScriptEntries.initLabels);
		    		fl2.setEntryValues(ScriptEntries.initValues);
		    		fl5.setEntries(ScriptEntries.initLabels);
		    		fl5.setEntryValues(ScriptEntries.initValues);
		    		fl6.setEntries(ScriptEntries.initLabels);
		    		fl6.setEntryValues(ScriptEntries.initValues);
		    	}

		    	// Each summary shows the label of the stored value in the entry set just chosen.
		    	// The boost list's summary is set only when SettingCache is off.
		    	fl7.setSummary(fl7.getEntry());
		    	fl.setSummary(fl.getEntry());
		    	fl4.setSummary(fl4.getEntry());
		    	fl3.setSummary(fl3.getEntry());
		    	fl5.setSummary(fl5.getEntry());
		    	fl6.setSummary(fl6.getEntry());
		    	if (!SettingCache.isEnabled(this))
		    		fl2.setSummary(fl2.getEntry());		    	

		    	fl3.setOnPreferenceChangeListener(new CpuOnlineChangeListener(this, fl3, cpu));
		    	fl.setOnPreferenceChangeListener(new CpuBootFlagChangeListener(this, cpu, fl));
	    	    // One FailureToastHandler is shared by the sysctl, SD, boost, cache cleaner and
	    	    // auto-kill listeners. The online and CPU listeners get the CpuManager instead.
	    	    FailureToastHandler handler = new FailureToastHandler(this);
		    	fl7.setOnPreferenceChangeListener(new SysCtlBootFlagChangeListener(this, sysctl, handler, fl7));
	            fl4.setOnPreferenceChangeListener(new SdBootFlagChangeListener(this, handler, fl4));
	    		fl2.setOnPreferenceChangeListener(new BoostFlagChangeListener(this, handler, fl2));
	    	    fl6.setOnPreferenceChangeListener(new CacheCleanerFlagChangeListener(this, handler, fl6));
	    	    fl5.setOnPreferenceChangeListener(new AutoKillBootChangeListener(this, handler, fl5));

		    	// Runs after the summaries and listeners are set, so without su every list shows
		    	// the requires-root summary and is disabled, whatever was set above.
		    	if (!ShellCommand.suAvailable) {
			    	fl.setEnabled(false);
			    	fl.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl2.setEnabled(false);
			    	fl2.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl3.setEnabled(false);
			    	fl3.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl4.setEnabled(false);
			    	fl4.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl5.setEnabled(false);
			    	fl5.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl6.setEnabled(false);
			    	fl6.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl7.setEnabled(false);
			    	fl7.setSummary(getResources().getText(R.string.requires_root_summary));
		    	}
	}

	/**
	 * A stored "0" is re-selected through setValueIndex(0), which stores the first entry's value.
	 * The preference must already have a non-null value, since equals is called on it.
	 */
	private void setupBootListPreference(ListPreference editText) {
    	if (editText.getValue().equals("0"))
    		editText.setValueIndex(0);
    	editText.setOnPreferenceChangeListener(new IntegerValueChangeListener(this, editText));
	}
	
    /**
     * Despite its name, this forwards to setupShellPreferences.
     */
    static void setupBootPreferences(pmw_settings where, PreferenceScreen screen) {
		where.setupShellPreferences(screen);
	}
	
	/**
	 * With su available, the wake maximum, sleep governor, sleep minimum, voltage and wake minimum
	 * lists each go through setupBootListPreference. Without su, all six lists, including the
	 * sleep maximum list, are disabled and show the requires-root summary.
	 */
	private void setupShellPreferences(PreferenceScreen screen) {
   		ListPreference fl = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_wake_max_freq));
    	ListPreference fl2 = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_sleep_governor));
    	ListPreference fl3 = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_sleep_min_freq));
		ListPreference fl4 = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_voltage));
		ListPreference fl5 = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_wake_min_freq));
		ListPreference fl6 = 
			(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_sleep_max_freq));
		
	    if (ShellCommand.suAvailable) {
	    	setupBootListPreference(fl);
	    	setupBootListPreference(fl2);
	    	setupBootListPreference(fl3);
	    	setupBootListPreference(fl4);
	    	setupBootListPreference(fl5);
		} else {
	    	fl.setEnabled(false);
	    	fl.setSummary(R.string.requires_root);
	    	fl2.setEnabled(false);
	    	fl2.setSummary(R.string.requires_root);
	    	fl3.setEnabled(false);
	    	fl3.setSummary(R.string.requires_root);
	    	fl4.setEnabled(false);
	    	fl4.setSummary(R.string.requires_root);
	    	fl5.setEnabled(false);
	    	fl5.setSummary(R.string.requires_root);
	    	fl6.setEnabled(false);
	    	fl6.setSummary(R.string.requires_root);
		}
    }

    /**
     * A static entry point that runs the private governor setup on a given activity.
     */
    static void setupGovernorPreferences(pmw_settings where, PreferenceScreen screen) {
		where.setupGovernorPreferences(screen);
	}

	/**
	 * Fills the governor list and the two frequency-limit lists from what CpuManager reports,
	 * resets stale values, and enables the maximum list only under certain conditions. A missing
	 * su binary then disables all three.
	 */
	private void setupGovernorPreferences(PreferenceScreen screen) {
		CpuManager cpu = new CpuManager(this, true);
		boolean VirtuousMode = CpuManager.virtuousMode;

    		       	// Counts the device as having a phone when the telephony service exists and
    		       	// reports a phone type other than none.
    		       	TelephonyManager tMgr = (TelephonyManager)screen.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    		       	boolean hasPhone = tMgr != null && tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                	//region Setup frequency governor list
                	int[] frequencies = cpu.getAvailableFreqs();
                	// Index 0 is a "No frequency changes" entry with value "0", and the available
                	// frequencies follow it in the order CpuManager returns them. For example, two
                	// frequencies give three entries.
                	String[] frequencyNames = new String[frequencies.length + 1];
                	String[] frequencyValues = new String[frequencies.length + 1];
                	int ipos = 0;
                	frequencyNames[ipos] = "No frequency changes";
                	frequencyValues[ipos] = "0";
                	ipos += 1;
                	for (int freq : frequencies) {
                		frequencyNames[ipos] = Formatter.formatFrequency(freq);
                		frequencyValues[ipos] = String.valueOf(freq);
                		ipos += 1;
                	}
                	//endregion
                	
                	//region Setup cpu governor list
                	String[] governors = cpu.getAvailableGovernors();
                	// A null governor array is replaced by an empty one, so the list still has its
                	// "No governor changes" entry, whose value "" matches what getGovernorSetting
                	// reports when no governor is set.
                	if (governors == null)
                		governors = new String[0];
                	String[] governorNames = new String[governors.length + 1];
                	String[] governorValues = new String[governors.length + 1];
                	ipos = 0;
                	governorNames[ipos] = "No governor changes";
                	governorValues[ipos] = "";
                	ipos += 1;
                	for (String gov : governors) {
                		governorNames[ipos] = gov;
                		governorValues[ipos] = gov;
                		ipos += 1;
                	}
                	//endregion

		    	ListPreference fl6 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_governor));
		    	fl6.setEntries(governorNames);
		    	fl6.setEntryValues(governorValues);
		    	// The list falls back to "" when no governor is set or when the stored governor is
		    	// not among the available ones.
		    	if (getGovernorSetting(this).equals("") || fl6.findIndexOfValue(fl6.getValue()) == -1)
    	    		fl6.setValue("");
		    	fl6.setOnPreferenceChangeListener(new ConfigValueChangeListener(this, cpu, VirtuousMode));
                	
		    	ListPreference fl = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_max_freq_limit));
		    	fl.setEntries(frequencyNames);
		    	fl.setEntryValues(frequencyValues);
		    	// A maximum no longer among the available frequencies becomes "". getMaxFreqLimit
		    	// then fails to parse it and reports 0.
		    	if (fl.findIndexOfValue(fl.getValue()) == -1)
    	    		fl.setValue("");
		    	ListPreference fl2 = 
	        		(ListPreference) screen.findPreference(getResources().getText(R.string.prefs_min_freq_limit));
		    	fl2.setEntries(frequencyNames);
		    	fl2.setEntryValues(frequencyValues);
                	
            	// The maximum list is enabled only when the minimum limit is nonzero, virtuous
            	// mode is off and the device has a phone. For example, a minimum limit of 0 always
            	// leaves it disabled.
            	if (getMinFreqLimit(this) != 0) {
            		if (!VirtuousMode && hasPhone) {
            			fl.setEnabled(true);
            		} else fl.setEnabled(false);
            	} else fl.setEnabled(false);
            	
		    	if (fl2.findIndexOfValue(fl2.getValue()) == -1)
    	    		fl2.setValue("");
		    	// The listener receives the maximum list fl along with the mode, the CpuManager
		    	// and the hasPhone flag.
		    	fl2.setOnPreferenceChangeListener(new CpuMaxChangeListener(this, VirtuousMode, cpu, hasPhone, fl));

		    	if (VirtuousMode)
		    		fl2.setSummary(R.string.min_freq_virtuous_summary);
		    	else
		    		fl2.setSummary(R.string.min_freq_summary);
		    	
		    	// Applied last, so without su the requires-root summary replaces the summaries set
		    	// above.
		    	if (!ShellCommand.suAvailable) {
			    	fl.setEnabled(false);
			    	fl.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl2.setEnabled(false);
			    	fl2.setSummary(getResources().getText(R.string.requires_root_summary));
			    	fl6.setEnabled(false);
			    	fl6.setSummary(getResources().getText(R.string.requires_root_summary));
				}
	}
					
    /**
     * A static entry point that runs the private pro setup on a given activity.
     */
    static void setupProPreferences(pmw_settings where, PreferenceScreen screen) {
		where.setupProPreferences(screen);
	}

	/**
	 * Attaches one of two listener pairs to the pro checkbox, depending on SettingCache.isEnabled.
	 * Nothing happens when the checkbox is absent.
	 */
	private void setupProPreferences(PreferenceScreen screen) {
		if (SettingCache.isEnabled(this)) {
			CheckBoxPreference cpref = 
				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_pro));
			if (cpref != null) {
				cpref.setOnPreferenceChangeListener(new ResetCheckboxChangeListener(this, cpref));
		    	cpref.setOnPreferenceClickListener(new ImportAdsClickListener(this));
	    	}
		} else {
			CheckBoxPreference cpref = 
				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_pro));
			if (cpref != null) {
				cpref.setOnPreferenceChangeListener(new ProPackageCheckChangeListener(this, cpref));
		    	cpref.setOnPreferenceClickListener(new ProPackageMissingClickListener(this));
			}
		}
	}

    /**
     * A static entry point that runs the private removal on a given activity.
     */
    static void removeUnsupportedPreferences(pmw_settings where, PreferenceScreen screen) {
		where.removeUnsupportedPreferences(screen);
	}

	/**
	 * Removes the checkboxes the device cannot use, each after a null check. The alarm checkbox
	 * goes when HAVS mode is absent, and the notify-on-boot checkbox goes without a temperature
	 * sensor. With SettingCache off, Bluetooth scan goes below SDK 5, and the call, data and Wi-Fi
	 * checkboxes go without a phone.
	 */
	private void removeUnsupportedPreferences(PreferenceScreen screen) {
    	boolean hasHavs = CpuManager.isHavsMode();
    	if (!hasHavs) {
        	CheckBoxPreference pref = (CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_alarm));
			if (pref != null) {
				pref.setEnabled(false);
				screen.removePreference(pref);
	    		pref.setSummaryOff(R.string.unsupported_summary);
	    	}
		}
    	
		boolean hasTemp = CpuManager.hasTempSensor();
    	if (!hasTemp) {
        	CheckBoxPreference pref = (CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_notify_on_boot));
			if (pref != null) {
				pref.setEnabled(false);
				screen.removePreference(pref);
	    		pref.setSummaryOff(R.string.unsupported_summary);
	    	}
		}
		
		if (!SettingCache.isEnabled(this)) {
    		if (!SdkVersion.isSdkAtLeast(5)) {
    			Log.w("process_monitor_widget", "SDK Version < 5: No Bluetooth");
    	    	CheckBoxPreference cpref2 = 
    				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_bluetooth_scan));
    			if (cpref2 != null) {
    				cpref2.setEnabled(false);
    				screen.removePreference(cpref2);
    	    		cpref2.setSummaryOff(R.string.unsupported_summary);
    			}
    		}
    	
	    	// Uses the same phone test as setupGovernorPreferences.
	    	TelephonyManager tMgr = (TelephonyManager)screen.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    		boolean hasPhone = tMgr != null && tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    		if (!hasPhone) {
    	    	CheckBoxPreference cpref = 
    				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_call));
    			if (cpref != null) {
    				cpref.setEnabled(false);
    				screen.removePreference(cpref);
    	    		cpref.setSummaryOff(R.string.unsupported_summary);
    			}
    	    	cpref = 
    				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_data));
    			if (cpref != null) {
    				cpref.setEnabled(false);
    				screen.removePreference(cpref);
    	    		cpref.setSummaryOff(R.string.unsupported_summary);
    			}
    	    	cpref = 
    				(CheckBoxPreference) screen.findPreference(getResources().getText(R.string.prefs_wifi));
    			if (cpref != null) {
    				cpref.setEnabled(false);
    				screen.removePreference(cpref);
    	    		cpref.setSummaryOff(R.string.unsupported_summary);
    			}
    		}
		}
	}

	/**
	 * A static entry point that runs the private text color setup on a given activity.
	 */
	static void setupTextColorPreferences(pmw_settings where, PreferenceScreen rootPref) {
		where.setupTextColorPreferences(rootPref);
	}

	/**
	 * Each summary is its sample text tinted with the current color, and each click listener wraps
	 * a summary listener bound to the same preference. Without su, the primary and secondary
	 * enable checkboxes are disabled and show the requires-root text whether checked or not.
	 */
	private void setupTextColorPreferences(PreferenceScreen rootPref) {
		Preference pref = rootPref.findPreference(getResources().
					getText(R.string.prefs_text_color));
		Spannable summary = new SpannableString(getResources().getString(R.string.text_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getTextColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerA pickListener = 
    		new ColorPickSummaryListenerA(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerA(this, pickListener));

		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_background_color));
		summary = new SpannableString(getResources().getString(R.string.background_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getBackgroundColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerB pickListener2 = 
    		new ColorPickSummaryListenerB(this, pref);
    	pref.setOnPreferenceClickListener(new SystemDialogClickListener(this, pickListener2));
    	
    	if (!ShellCommand.suAvailable) {
    		CheckBoxPreference fl = (CheckBoxPreference)rootPref.findPreference(getResources().getText(R.string.prefs_secondary_enabled));
    		fl.setEnabled(false);
    		fl.setSummaryOff(R.string.requires_root);
    		fl.setSummaryOn(R.string.requires_root);
    		fl = (CheckBoxPreference)rootPref.findPreference(getResources().getText(R.string.prefs_primary_enabled));
    		fl.setEnabled(false);
    		fl.setSummaryOff(R.string.requires_root);
    		fl.setSummaryOn(R.string.requires_root);
    	}
	}
	
	/**
	 * A static entry point that runs the private graph color setup on a given activity.
	 */
	static void setupGraphColorPreferences(pmw_settings where, PreferenceScreen rootPref) {
		where.setupGraphColorPreferences(rootPref);
	}

	/**
	 * Uses the same tinted-summary and click-listener pattern for the secondary, accent, warning
	 * and danger colors; the four preferences must be present.
	 */
	private void setupGraphColorPreferences(PreferenceScreen rootPref) {
		Preference pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_secondary_color));
		Spannable summary = new SpannableString(getResources().getString(R.string.secondary_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getSecondaryColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerC pickListener = 
    		new ColorPickSummaryListenerC(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerB(this, pickListener));

		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_accent_color));
		summary = new SpannableString(getResources().getString(R.string.accent_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getAccentColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerD pickListener2 = 
    		new ColorPickSummaryListenerD(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerC(this, pickListener2));
    	
		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_warning_color));
		summary = new SpannableString(getResources().getString(R.string.warning_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getWarningColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerE pickListener3 = 
    		new ColorPickSummaryListenerE(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerD(this, pickListener3));
    	
		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_danger_color));
		summary = new SpannableString(getResources().getString(R.string.danger_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getDangerColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerF pickListener4 = 
    		new ColorPickSummaryListenerF(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerE(this, pickListener4));
	}
	
	/**
	 * A static entry point that runs the private refresh rate setup on a given activity.
	 */
	static void setupTempPreferences(pmw_settings where, PreferenceScreen rootPref) {
		where.setupTempPreferences(rootPref);
	}

	/**
	 * Only with SettingCache off, and only when the refresh rate preference exists, this sets its
	 * summary with the below-10 warning rule and attaches WidgetRateListener.
	 */
	private void setupTempPreferences(PreferenceScreen rootPref) {
    	if (!SettingCache.isEnabled(this)) {
    		Preference pref = rootPref.findPreference(getResources().getText(R.string.prefs_refresh_rate));
    		
    		if (pref != null) {
    			setSummaryForTemp10(pref, pmw_settings.getRefreshRate(this));

    			pref.setOnPreferenceChangeListener(new WidgetRateListener(this));
    		}	    	
		}		
	}

	/**
	 * A static entry point that runs the private help setup on a given activity.
	 */
	static void setupHelpPreference(pmw_settings where, PreferenceScreen rootPref) {
		where.setupHelpPreference(rootPref);
	}

	/**
	 * The help preference must be present; its click goes to HelpPageClickListener, which onCreate
	 * also attaches to the help link.
	 */
	private void setupHelpPreference(PreferenceScreen rootPref) {
		Preference pref = rootPref.findPreference(getResources().getText(R.string.prefs_help));    		    
		pref.setOnPreferenceClickListener(new HelpPageClickListener(this));
	}	

	static void setupMonitorUsage() {
		// nothing to do
	}
	
	/**
	 * A static entry point that runs the private icon color setup on a given activity.
	 */
	static void setupIconColorPreferences(pmw_settings where, PreferenceScreen rootPref) {
		where.setupIconColorPreferences(rootPref);
	}

	/**
	 * Uses the tinted-summary pattern for the title, highlight and alert colors, reading them
	 * through getTitleColor, getTitleHighlightColor and getAlertColor.
	 */
	private void setupIconColorPreferences(PreferenceScreen rootPref) {
		Preference pref = rootPref.findPreference(getResources().
					getText(R.string.prefs_title_color));
		Spannable summary = new SpannableString(getResources().getString(R.string.title_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getTitleColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerG pickListener = 
    		new ColorPickSummaryListenerG(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerF(this, pickListener));

		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_highlight_color));
		summary = new SpannableString(getResources().getString(R.string.highlight_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getTitleHighlightColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerH pickListener2 = 
    		new ColorPickSummaryListenerH(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerG(this, pickListener2));
    	
		pref = rootPref.findPreference(getResources().
				getText(R.string.prefs_alert_color));
		summary = new SpannableString(getResources().getString(R.string.alert_color_summary));
		summary.setSpan(
				new ForegroundColorSpan(pmw_settings.getAlertColor(this)), 
				0, summary.length(), 0);
		pref.setSummary(summary);
  	    ColorPickSummaryListenerI pickListener3 = 
    		new ColorPickSummaryListenerI(this, pref);
    	pref.setOnPreferenceClickListener(new ColorDialogClickListenerH(this, pickListener3));
	}
	
	/**
	 * A static entry point that runs the private data setup on a given activity.
	 */
	static void setupDataPreferences(pmw_settings where, PreferenceScreen rootPref) {
		where.setupDataPreferences(rootPref);
	}

	/**
	 * The custom command preference must be present. With SettingCache off, the retry count
	 * summary warns below 5 and the interval summary warns below 30, each from the current stored
	 * value.
	 */
	private void setupDataPreferences(PreferenceScreen rootPref) {
    	Preference pref2 = rootPref.findPreference(getString(R.string.prefs_custom_command));
    	pref2.setOnPreferenceClickListener(new ExclusionResetClickListener(this));

    	if (!SettingCache.isEnabled(this)) {
			Preference pref = rootPref.findPreference(getString(R.string.prefs_retry_count));
			setSummaryForTemp5(pref, getRetryCount(this));
			pref.setOnPreferenceChangeListener(new NotificationRateListener(this));
    		
    		pref = rootPref.findPreference(getResources().getText(R.string.prefs_interval_minutes));
    		setSummaryForTemp30(pref, getIntervalMinutes(this));
    		pref.setOnPreferenceChangeListener(new RefreshRateChangeListener(this));
		}
	}
	
	/**
	 * When legacy mode is already checked, the compact mode and auto-start preferences start
	 * disabled. The listener gets the root screen so later changes can reach them.
	 */
	static void setupMainScreenToggle(pmw_settings where, PreferenceScreen rootPref) {
		CheckBoxPreference pref = (CheckBoxPreference)  
				rootPref.findPreference(where.getResources().getText(R.string.prefs_legacy_mode));
		
		if (pref != null) {
			if (pref.isChecked()) {
				rootPref.findPreference(where.getResources().getText(R.string.prefs_compact_mode)).setEnabled(false);
				rootPref.findPreference(where.getResources().getText(R.string.prefs_auto_start)).setEnabled(false);
			}
		    pref.setOnPreferenceChangeListener(new MainScreenToggleListener(where, rootPref)); 
		}
	}	
	
	@SuppressWarnings("deprecation")
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
        // Initialisation is started before anything else in onCreate, and the settings screens are
        // then built without waiting for it.
        LibInitializer.initAsync(this, null);
        
    	Intent intent = getIntent();
    	// Resolves widgetId before super.onCreate, which builds the headers on header-capable
    	// platforms; onBuildHeaders repeats the same resolution on its own.
    	widgetId = intent.getIntExtra("ccc71.pmw.current_widget_id", widgetId);
    	bootSettings = intent.getBooleanExtra("ccc71.pmw.boot_settings", false);
        Log.d("process_monitor_widget", "Loading preference for Widget ID "+widgetId);
        if (widgetId == -1) {
        	// no widget id given: use the only active widget, if any
        	ArrayList<Integer> widgets = pmw_widget.getActiveWidgetIds();
        	if (widgets.size() == 1)
        		widgetId = widgets.get(0);
        }
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so onBuildHeaders, which runs inside it, cannot rely on
        // instance.
        instance = this;
                        
    	if (bootSettings) {//boot settings
    		// Single-pane without a header layout loads the boot settings XML and runs the CPU,
    		// shell and governor setup in that order. With a header layout, the boot tweak
    		// fragment is opened from the headers kept by onBuildHeaders. In any other case
    		// nothing is loaded here.
    		if (!HeaderManager.isMultiPaneEnabled(this) && !HeaderManager.hasHeaderLayout(this)) {
    			Log.v("process_monitor_widget", "Loading boot settings preference");
    			
    			addPreferencesFromResource(XmlIds.boot_settings);
    			
    			PreferenceScreen rootPref = getPreferenceScreen();
    			setupCpuPreferences(rootPref);
    			setupShellPreferences(rootPref);
    			setupGovernorPreferences(rootPref);
    		} else if (HeaderManager.hasHeaderLayout(this)) {
    			Log.v("process_monitor_widget", "Trying to switch to boot settings fragment");
    			HeaderManager.openFragmentHeader(this, headers, "ccc71.pmw.lib.pmw_settings$PrefsActiveTweaks");
    		}
    	} else { //default settings
    		// The full screen is built only in single-pane mode without a header layout; otherwise
    		// the headers from onBuildHeaders drive the screen.
    		if (!HeaderManager.isMultiPaneEnabled(this) && !HeaderManager.hasHeaderLayout(this)) {
    			
    			// Called for its side effect only. If the boot keys still hold old booleans, they
    			// are converted to strings before the settings XML binds ListPreferences to them.
    			// This step is skipped when CpuManager.virtuousMode makes getBootCpuMode return
    			// early.
    			pmw_settings.getBootCpuMode(this);
    			
    			addPreferencesFromResource(XmlIds.settings);
    			
    			PreferenceScreen rootPref = getPreferenceScreen();
        		// With a widget selected, the per-widget values are copied into the plain keys
        		// before the widget XML is inflated, so the inflated preferences show that
        		// widget's values. A layout matching none of the three adds no widget XML, and an
        		// unknown widget id leaves info null.
        		if (widgetId != -1) {
        		    instance.saveCurrentValues(PreferenceManager.getDefaultSharedPreferences(instance));
        			AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        			if (info != null) {
    	        		if (info.initialLayout == R.layout.widget_main) {
    	        			Log.i("process_monitor_widget", "Preparing prefs for standard widgetID:"+widgetId);
    	    				addPreferencesFromResource(XmlIds.widget_standard);
    	        		} else if (info.initialLayout == R.layout.widget_main_big) {
    	        			Log.i("process_monitor_widget", "Preparing prefs for wide widgetID:"+widgetId);
    	    				addPreferencesFromResource(XmlIds.widget_wide);        		
    	        		} else if (info.initialLayout == R.layout.widget_main_big_graphic) {
    	    				Log.i("process_monitor_widget", "Preparing prefs for graphic widgetID:"+widgetId);
    	        			addPreferencesFromResource(XmlIds.widget_graphic);        		
    	        		}
    	    		}
        			
    	    		// Runs even when info is null; in that case both layout-specific blocks in
    	    		// setupWidgetPreferences are skipped.
    	    		setupWidgetPreferences(rootPref, info);
        		}

    			// Every later setup needs the preferences from the settings XML that is already
    			// inflated. removeUnsupportedPreferences runs after the setups, so the preferences
    			// it removes have already been wired.
    			setupCpuPreferences(rootPref);
    	    	setupShellPreferences(rootPref);
    			setupGovernorPreferences(rootPref);
    			setupDataPreferences(rootPref);
    	    	setupIconColorPreferences(rootPref);
    			setupHelpPreference(rootPref);
    			setupTextColorPreferences(rootPref);
    			setupTempPreferences(rootPref);
    			setupProPreferences(rootPref);
    	    	removeUnsupportedPreferences(rootPref);
    	    	setupGraphColorPreferences(getPreferenceScreen());
				
	    		// The closing XML is appended after all setup, so its preferences appear at the
	    		// end of the screen and are not touched by the setup methods.
	    		addPreferencesFromResource(XmlIds.settings_end);

    			// Both preferences come from the closing XML. The help link must be present, while
    			// the finish preference is optional.
    			findPreference(getResources().getText(R.string.prefs_help_link)).setOnPreferenceClickListener(new HelpPageClickListener(this));
				Preference pref = findPreference(getString(R.string.prefs_finish));
				if (pref != null) {
					pref.setOnPreferenceClickListener(new FinishAfterClickListener(this));
				}
    		}
    	}        
    }	
    
	/**
	 * Always adds a widget header, either linked to the PrefsWidget fragment when a widget id is
	 * known or a fragment-less placeholder when it is not. It then adds a help header that opens a
	 * web page and a support header.
	 */
	@Override
	public void onBuildHeaders(List target) {
    	Intent intent = getIntent();
    	widgetId = intent.getIntExtra("ccc71.pmw.current_widget_id", widgetId);
        Log.d("process_monitor_widget", "Loading headers for Widget ID "+widgetId);
        if (widgetId == -1) {
        	// no widget id given: use the only active widget, if any
        	ArrayList<Integer> widgets = pmw_widget.getActiveWidgetIds();
        	if (widgets.size() == 1)
        		widgetId = widgets.get(0);
        }
		// Kept so that onCreate can open the boot tweak fragment from this same list.
		headers = target;
        HeaderManager.loadHeaders(this, XmlIds.preference_headers, target);
        if (widgetId != -1) {
	        HeaderManager.createHeader(
	        		target,
	        		R.string.header_widget_title,
	        		R.string.header_widget_summary,
	        		"ccc71.pmw.lib.pmw_settings$PrefsWidget",
	        		null);
        } else {
        	HeaderManager.createHeader(
	        		target,
	        		R.string.header_no_widget_title,
	        		R.string.header_no_widget_summary,
	        		null,
	        		null);
        }
		// The help header launches a view intent instead of a fragment. FLAG_ACTIVITY_NEW_TASK
		// starts that page in its own task.
		Intent book = new Intent(Intent.ACTION_VIEW);
		book.setData(Uri.parse("http://www.vendor.example/android/?q=node/21#main-content-area"));
		book.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HeaderManager.createHeader(
        		target,
        		R.string.header_online_help_title,
        		R.string.header_online_help_summary,
        		null,
        		book);
       	HeaderManager.createHeader(
        		target,
        		R.string.header_support_title,
        		R.string.header_support_summary,
        		"ccc71.pmw.lib.pmw_settings$PrefsSupport",
        		null);
	}

	/**
	 * A static entry point that runs the private summary update on a given activity.
	 */
	static void setSummaryForTemp30(pmw_settings where, Preference pref, int value) {
		where.setSummaryForTemp30(pref, value);
	}
	
	private void setSummaryForTemp30(Preference pref, int value)
	{
		// Below 30, the summary becomes the low value warning in red; 30 and above shows the
		// normal interval summary. For example, 15 shows the warning and 60 does not.
		if (value < 30) {
			Spannable summary = new SpannableString(getResources().getString(R.string.low_value_warning));
			summary.setSpan(
					new ForegroundColorSpan(0xFFFF0000), 
					0, summary.length(), 0);
			pref.setSummary(summary);
		} else {
			pref.setSummary(getResources().getString(R.string.interval_minutes_summary));
		}
	}

	/**
	 * A static entry point that runs the private summary update on a given activity.
	 */
	static void setSummaryForTemp5(pmw_settings where, Preference pref, int value) {
		where.setSummaryForTemp5(pref, value);
	}
	
	private void setSummaryForTemp5(Preference pref, int value) {
		// Below 5, the summary becomes the red low value warning; 5 and above shows the retry
		// count summary.
		if (value < 5) {
			Spannable summary = new SpannableString(getResources().getString(R.string.low_value_warning));
			summary.setSpan(
					new ForegroundColorSpan(0xFFFF0000), 
					0, summary.length(), 0);
			pref.setSummary(summary);
		} else {
			pref.setSummary(getResources().getString(R.string.retry_count_summary));
		}
	}

	/**
	 * A static entry point that runs the private summary update on a given activity.
	 */
	static void setSummaryForTemp10(pmw_settings where, Preference pref, int value) {
		where.setSummaryForTemp10(pref, value);
	}

	private void setSummaryForTemp10(Preference pref, int value) {
		// Below 10, the warning is tinted yellow instead of red; 10 and above shows the refresh
		// rate summary. Under SettingCache the rate is always 10, but this summary is not set in
		// that case.
		if (value < 10) {
			Spannable summary = new SpannableString(getResources().getString(R.string.low_value_warning));
			summary.setSpan(
					new ForegroundColorSpan(0xFFFFFF00), 
					0, summary.length(), 0);
			pref.setSummary(summary);
		} else {
			pref.setSummary(getResources().getString(R.string.refresh_rate_summary));
		}
	}

	@Override
    protected void onPause()
    {
		// Reads the current governor through a fresh CpuManager and the stored wake maximum, and
		// passes both to a new GovernorApplyThread. Clearing changed afterwards means later pauses
		// start no new thread until changed is set again.
		if (changed) {
            CpuManager cpuManager = new CpuManager();
            String governor = cpuManager.readGovernor();
        	int wakeMaxFreq = pmw_settings.getWakeMaxFreq(this);
			GovernorApplyThread thr = new GovernorApplyThread(this, governor, cpuManager, wakeMaxFreq);    		
			thr.start();
			changed = false;
		}
		super.onPause();
    }
	
	@Override
	protected void onStop() {
        // Widget settings are reset only when a widget was selected. The schedulers, watcher and
        // services are refreshed on every stop, so settings edited on any screen reach them.
        if (widgetId != -1)
            pmw_widget.resetSettings(this, true);
        pmw_widget_scheduler.reschedule(this);
        pmw_notif_scheduler.reschedule(this);
		pmw_watcher.loadSettings(this);
	   	pmw_booter_service.setBootEnabled(this, false);
	   	pmw_user_present_service.applyUserPresent(this, false);
		super.onStop();
	}

	/**
	 * Builds a SupportMailer, a CpuManager for the given context and the low-memory, read-ahead
	 * and I/O tuners. It then runs a SupportReportTask with all of them and a BootTime, started
	 * with an empty argument array.
	 */
	final void startBackgroundTask(Context context)
	{
        SupportMailer mailer = new SupportMailer(this);

		CpuManager cpu = new CpuManager(context, true);
		LowMemoryKillerTuner lmkTuner = new LowMemoryKillerTuner();
		ReadAheadTuner raTuner = new ReadAheadTuner();
		IoSchedulerTuner ioTuner = new IoSchedulerTuner();
        BootTime bootTime = new BootTime(); 
        SupportReportTask task = new SupportReportTask(this, mailer, context, bootTime, cpu, lmkTuner, raTuner, ioTuner);
        task.execute(new Void[0]);
	}
	
	public static boolean getAutoClose(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_auto_close), false);
	}

	public static boolean getOpenMonitor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_open_monitor), false);
	}

	public static boolean getPopupMode(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_popup_mode), true);
	}

	public static boolean showRecordIndicator(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_record_indicator), true);
	}

	public static boolean shouldFinishOnPopup(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_finish_on_popup), false);
	}

	/**
	 * Parses a string defaulting to "0"; the stored value must be a decimal integer.
	 */
	public static int getButtonBackground(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_button_background), "0"));
	}

	/**
	 * Parses a string defaulting to "10".
	 */
	public static int getRecordRefresh(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_record_refresh), "10"));
	}

	/**
	 * Parses a string defaulting to "3600".
	 */
	public static int getRecordDuration(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return Integer.parseInt(prefs.getString(context.getResources().getString(R.string.prefs_record_duration), "3600"));
	}

	public static boolean getRecordCpu(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_record_cpu), true);
	}

	public static boolean getRecordExact(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_record_exact), false);
	}

	/**
	 * Reads the prefs_record_restart key, defaulting to false.
	 */
	public static boolean isRestartEnabled(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_record_restart), false);
	}

	public static boolean getAutoMax(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_auto_max), true);
	}

	/**
	 * Writes the boolean that getAutoMax reads, which defaults to true when never written.
	 */
	public static void setAutoMax(Context context, boolean value) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		Editor editor = prefs.edit();
		editor.putBoolean(context.getResources().getString(R.string.prefs_auto_max), value);
		PlatformCompat.getInstance().saveEditor(editor);
	}

	/**
	 * The default and the parse fallback match at 0xFFB0FFB0, so an unreadable value gives the
	 * same color as an unset one.
	 */
	public static int getUserAppColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_user_app_color), "#FFB0FFB0"));
		} catch (Exception e) {
			return 0xFFB0FFB0;
		}
	}

	/**
	 * The default and the parse fallback match at 0xFFFFD0A0.
	 */
	public static int getSystemAppColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_system_app_color), "#FFFFD0A0"));
		} catch (Exception e) {
			return 0xFFFFD0A0;
		}
	}

	/**
	 * The default and the parse fallback match at opaque white.
	 */
	public static int getValueColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_value_color), "#FFFFFFFF"));
		} catch (Exception e) {
			return 0xFFFFFFFF;
		}
	}

	/**
	 * Whether an uninstall from the app list backs the app up first.
	 */
	public static boolean isBackupEnabled(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_backup_on_uninstall), true);
	}

	/**
	 * The default keeps 0x20 in the alpha byte, so rows get a mostly transparent white tint; the
	 * parse fallback matches it.
	 */
	public static int getRowColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_row_color), "#20FFFFFF"));
		} catch (Exception e) {
			return 0x20FFFFFF;
		}
	}

	public static boolean getShowGraph(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_graph), true);
	}

	public static boolean getShowCpu(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_cpu), true);
	}

	public static boolean getShowCpuUsage(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_cpu_usage), true);
	}

	public static boolean getShowRam(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_ram), true);
	}

	public static boolean getShowData(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_data), true);
	}

	public static boolean getShowSdCard(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_show_sd_card), true);
	}

	public static boolean isButtonsEnabled(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_monitor_buttons), true);
	}

	public static boolean isConfirmEnabled(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs.getBoolean(context.getResources().getString(R.string.prefs_confirm), true);
	}

	/**
	 * This getter and the free, other, dimmed, normal and selected text color getters below each
	 * return the same color for an unset value and an unparsable one.
	 */
	static int getUsedColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_used_color), "#FFFF6060"));
		} catch (Exception e) {
			return 0xFFFF6060;
		}
	}

	static int getFreeColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_free_color), "#FF60FF60"));
		} catch (Exception e) {
			return 0xFF60FF60;
		}
	}

	static int getOtherColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_other_color), "#FF6060FF"));
		} catch (Exception e) {
			return 0xFF6060FF;
		}
	}

	static int getDimmedTextColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_dimmed_text_color), "#FF909090"));
		} catch (Exception e) {
			return 0xFF909090;
		}
	}

	static int getNormalTextColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_normal_text_color), "#FFFFFFFF"));
		} catch (Exception e) {
			return 0xFFFFFFFF;
		}
	}

	static int getSelectedTextColor(Context context) {
		if (prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		try {
			return Color.parseColor(prefs.getString(context.getResources().getString(R.string.prefs_selected_text_color), "#FF33B5E5"));
		} catch (Exception e) {
			return 0xFF33B5E5;
		}
	}
}
