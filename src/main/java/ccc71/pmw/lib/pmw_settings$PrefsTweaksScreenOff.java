/*
 * Settings page that loads the screen-off tweaks XML and, when the settings instance is set,
 * passes its screen to pmw_settings.setupGovernorPreferences; otherwise the XML is shown as
 * loaded.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class pmw_settings$PrefsTweaksScreenOff extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_tweaks_screen_off);
		    if(pmw_settings.instance != null) {
		    	PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupGovernorPreferences(pmw_settings.instance, preferenceScreen);
		    }
		}		
	}
