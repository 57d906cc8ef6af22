/*
 * Preference click handler that starts the settings screen's background task and then closes the
 * screen, reporting the click as handled.
 */
package ccc71.pmw.lib;

import android.preference.Preference;

final class FinishAfterClickListener implements Preference.OnPreferenceClickListener {
    final pmw_settings settings;
    
    FinishAfterClickListener(final pmw_settings settings2) {
		super();
        settings = settings2;
    }
    
    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        settings.startBackgroundTask(settings);
        settings.finish();
        return true;
    }
}
