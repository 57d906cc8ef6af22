package ccc71.pmw.lib;

/**
 * Resource ids of the layouti holder, pointing at the generated R fields.
 */
public final class LayoutIds2 {
	public static final int at_build = R.layout.at_build;
	public static final int logcat_options = R.layout.logcat_options;
	public static final int monitor = R.layout.monitor;
	public static final int tweaks = R.layout.tweaks;
	public static final int voltage_table = R.layout.voltage_table;
}
