/*
 * Exposes the nineteen menu resources of R.menu as public constants that carry the same values.
 */
package ccc71.pmw.lib;

/**
 * Resource ids of the menu holder, pointing at the generated R fields.
 */
public final class MenuIds {
	public static final int activity_menu = R.menu.activity_menu;
	/**
	 * The camelCase constant names map to underscored resource names, for example analyzerOptions
	 * to analyzer_options. Search R.menu for the underscored form.
	 */
	public static final int analyzerOptions = R.menu.analyzer_options;
	public static final int appMenu = R.menu.app_menu;
	public static final int app_row_menu = R.menu.app_row_menu;
	public static final int graphContext = R.menu.graph_context;
	public static final int graph_menu = R.menu.graph_menu;
	public static final int graph_options = R.menu.graph_options;
	public static final int i = R.menu.i;
	public static final int install_menu = R.menu.install_menu;
	public static final int logcat_filter = R.menu.logcat_filter;
	public static final int logcat_search = R.menu.logcat_search;
	public static final int menuButtonMenu = R.menu.menu_button_menu;
	public static final int monitor_menu = R.menu.monitor_menu;
	public static final int moveMenu = R.menu.move_menu;
	public static final int processContext = R.menu.process_context;
	public static final int process_app_ops = R.menu.process_app_ops;
	public static final int recordingContext = R.menu.recording_context;
	public static final int sort_menu = R.menu.sort_menu;
	public static final int toggle_menu = R.menu.toggle_menu;
}
