package ccc71.pmw.lib;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

final class MainScreenToggleListener implements Preference.OnPreferenceChangeListener {
    private final PreferenceScreen screen;
    final pmw_settings settings;

    MainScreenToggleListener(final pmw_settings settings2, final PreferenceScreen screen2) {
		super();
        settings = settings2;
        screen = screen2;
    }
    
    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // newValue must be a Boolean, or the cast throws ClassCastException.
        final boolean newMain = (Boolean) newValue;
        Log.i("process_monitor_widget","New main screen flag: "+newMain);
        // Turning main screen on greys out compact mode and auto start, and turning it off enables
        // them again; returning true lets the framework store the new value.
        if (newMain) {
        	screen.findPreference(settings.getResources().getText(R.string.prefs_compact_mode)).setEnabled(false);
        	screen.findPreference(settings.getResources().getText(R.string.prefs_auto_start)).setEnabled(false);
        } else {
        	screen.findPreference(settings.getResources().getText(R.string.prefs_compact_mode)).setEnabled(true);
        	screen.findPreference(settings.getResources().getText(R.string.prefs_auto_start)).setEnabled(true);
        }
        return true;
    }
}
