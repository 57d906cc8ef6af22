/*
 * Settings page that loads the active tweaks XML and, when the settings instance is set, passes
 * its screen to pmw_settings.setupCpuPreferences; otherwise the XML is shown as loaded.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class pmw_settings$PrefsActiveTweaks extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_active_tweaks);
		    if(pmw_settings.instance != null) {
	    		PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupCpuPreferences(pmw_settings.instance, preferenceScreen);
		    }
		}		
	}
