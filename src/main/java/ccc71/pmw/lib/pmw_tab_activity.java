package ccc71.pmw.lib;

import android.app.TabActivity;
import android.widget.TabHost;

/**
 * Base of the tab hosts (pmw_apps, pmw_tweaks): a TabActivity whose layout holds the TabHost
 * (id android:id/tabhost) that getTabHost() returns.
 */
public class pmw_tab_activity extends TabActivity {

	/**
	 * Set by the subclass from getTabHost() once its layout is in place.
	 */
	TabHost tabHost = null;
}
