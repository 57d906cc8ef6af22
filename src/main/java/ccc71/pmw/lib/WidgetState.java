package ccc71.pmw.lib;

/**
 * Per-widget settings, read once by pmw_widget.getState and kept until resetSettings. The provider
 * draws the widget with them.
 */
public class WidgetState {
	/** The provider class registered for this widget id; it applies the settings and draws. */
	pmw_widget provider;

	// read by pmw_widget.getState for every widget
	public int style;
	public int backgroundMode;
	public boolean styledBackground;
	public boolean showPercent;
	public int statusIcon;
	public int clickAction;
	public int iconClickAction;
	public int levelIcon;
	public int topBar;
	public int bottomBar;
	public int textColor;

	// read by the providers' applySettings
	public int textSize;
	public int infoText;
	public int leftText;
	public int iconText;
	public int topLeftData;
	public int bottomLeftData;
	public int topRightData;
	public int bottomRightData;
	public int centerData;
	public int topIcon;
	public int bottomIcon;
	public int firstData;
	public int secondData;
}
