/*
 * Settings page that only inflates the auto-kill preference XML, with no further setup from
 * pmw_settings.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class pmw_settings$PrefsAutoKill extends PreferenceFragment {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(XmlIds.prefs_auto_kill);
		}		
	}
