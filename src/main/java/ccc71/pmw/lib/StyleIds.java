/*
 * Each field copies one R.drawable id when the class is initialised, so StyleIds.x and the
 * matching R.drawable field name the same drawable. Most field names are the resource names in
 * camel case. If a drawable is renamed or removed, its field here stops compiling.
 */
package ccc71.pmw.lib;

/**
 * Resource ids of the style holder, pointing at the generated R fields.
 */
public final class StyleIds {
	public static final int I = R.drawable.i;
	public static final int aM = R.drawable.a_m;
	public static final int ad = R.drawable.ad;
	public static final int analyzerStyle = R.drawable.analyzer_style;
	/**
	 * These are eleven ids, buttonBackground0 to buttonBackground10. The fields are in text order,
	 * so 10 comes right after 1. The number in the name picks the background, not the field's
	 * position.
	 */
	public static final int buttonBackground0 = R.drawable.button_background0;
	public static final int buttonBackground1 = R.drawable.button_background1;
	public static final int buttonBackground10 = R.drawable.button_background10;
	public static final int buttonBackground2 = R.drawable.button_background2;
	public static final int buttonBackground3 = R.drawable.button_background3;
	public static final int buttonBackground4 = R.drawable.button_background4;
	public static final int buttonBackground5 = R.drawable.button_background5;
	public static final int buttonBackground6 = R.drawable.button_background6;
	public static final int buttonBackground7 = R.drawable.button_background7;
	public static final int buttonBackground8 = R.drawable.button_background8;
	public static final int buttonBackground9 = R.drawable.button_background9;
	public static final int cpu_style = R.drawable.cpu_style;
	public static final int info = R.drawable.info;
	public static final int logcat = R.drawable.logcat;
	public static final int processIcon = R.drawable.process_icon;
	public static final int recorderRunningIcon = R.drawable.recorder_running_icon;
	public static final int recorderStoppedIcon = R.drawable.recorder_stopped_icon;
	public static final int runningAppIcon = R.drawable.running_app_icon;
	public static final int sd = R.drawable.sd;
}
