/*
 * Settings page that loads the monitor list view XML and, when the settings instance is set,
 * passes its screen to pmw_settings.setupTextColorPreferences; otherwise the XML is shown as
 * loaded.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class pmw_settings$PrefsMonitorListView extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_monitor_list_view);
		    if(pmw_settings.instance != null) {
		    	PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupTextColorPreferences(pmw_settings.instance, preferenceScreen);
		    }
		}		
	}
