/*
 * Settings page that loads the general preferences XML and, when the settings instance is set,
 * passes its screen to pmw_settings.setupProPreferences; otherwise the XML is shown unchanged.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class pmw_settings$PrefsGeneral extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_general);
		    if(pmw_settings.instance != null) {
	    		PreferenceScreen preferenceScreen = getPreferenceScreen();
				pmw_settings.setupProPreferences(pmw_settings.instance, preferenceScreen);
		    }
		}		
	}
