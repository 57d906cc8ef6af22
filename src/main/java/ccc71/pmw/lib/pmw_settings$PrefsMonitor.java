/*
 * Settings page that loads the monitor preference XML and, when the settings instance is set,
 * passes its screen to pmw_settings.setupDataPreferences; otherwise the XML is shown unchanged.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class pmw_settings$PrefsMonitor extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_monitor);
		    if(pmw_settings.instance != null) {
		    	PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupDataPreferences(pmw_settings.instance, preferenceScreen);
		    }
		}		
	}
