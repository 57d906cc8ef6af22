/*
 * Loads no preferences; when a settings instance is set, it starts that instance's background task
 * and then finishes the settings activity.
 */
package ccc71.pmw.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class pmw_settings$PrefsSupport extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    if(pmw_settings.instance != null) {
				pmw_settings.instance.startBackgroundTask(pmw_settings.instance);
				pmw_settings.instance.finish();
		    }
		}
	}
