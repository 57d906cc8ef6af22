/*
 * Each field copies one R.xml id when the class is initialised, so XmlIds.x and R.xml.x name the
 * same XML resource. The fields are in alphabetical order, which is why settings_end follows
 * settings.
 */
package ccc71.pmw.lib;

/**
 * Resource ids of the xml holder, pointing at the generated R fields.
 */
public final class XmlIds {
	/**
	 * Field names match the resource file names exactly, unlike the camel-case names in StyleIds.
	 * If an XML file is renamed, its field here must be renamed too, or the R.xml reference no
	 * longer compiles.
	 */
	public static final int boot_settings = R.xml.boot_settings;
	public static final int preference_headers = R.xml.preference_headers;
	public static final int prefs_active_tweaks = R.xml.prefs_active_tweaks;
	public static final int prefs_auto_kill = R.xml.prefs_auto_kill;
	public static final int prefs_general = R.xml.prefs_general;
	public static final int prefs_logcat = R.xml.prefs_logcat;
	public static final int prefs_main = R.xml.prefs_main;
	public static final int prefs_monitor = R.xml.prefs_monitor;
	public static final int prefs_monitor_colors = R.xml.prefs_monitor_colors;
	public static final int prefs_monitor_list_view = R.xml.prefs_monitor_list_view;
	public static final int prefs_monitor_usage = R.xml.prefs_monitor_usage;
	public static final int prefs_notifications = R.xml.prefs_notifications;
	public static final int prefs_recording = R.xml.prefs_recording;
	public static final int prefs_recording_items = R.xml.prefs_recording_items;
	public static final int prefs_tweaks_govs = R.xml.prefs_tweaks_govs;
	public static final int prefs_tweaks_screen_off = R.xml.prefs_tweaks_screen_off;
	public static final int prefs_widget_graph = R.xml.prefs_widget_graph;
	public static final int prefs_widget_standard = R.xml.prefs_widget_standard;
	public static final int prefs_widget_wide = R.xml.prefs_widget_wide;
	public static final int settings = R.xml.settings;
	public static final int settings_end = R.xml.settings_end;
	public static final int widget_graphic = R.xml.widget_graphic;
	public static final int widget_standard = R.xml.widget_standard;
	public static final int widget_wide = R.xml.widget_wide;
}
