/*
 * Settings page that loads the monitor usage XML and calls pmw_settings.setupMonitorUsage, with no
 * arguments, only while a settings instance is set.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class pmw_settings$PrefsMonitorUsage extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_monitor_usage);
		    if(pmw_settings.instance != null) {
				pmw_settings.setupMonitorUsage();
		    }
		}		
	}
